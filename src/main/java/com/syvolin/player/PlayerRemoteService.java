/*
 * Declares an empty class with no fields or methods.
 */
package com.syvolin.player;

public class PlayerRemoteService {
}
