/*
 * Declares an empty final class in the plugin package; it has no members.
 */
package com.fenbedor.norvibex;

public final class NorviBexPlugin$$ExternalSyntheticBackport0 {
}
