/*
 * Declares only a private log tag constant and no behavior.
 */
package com.syvolin.yicamerasdk;

public class Daemon {

    private static final String TAG = "Daemon";
}
