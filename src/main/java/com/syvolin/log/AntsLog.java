package com.syvolin.log;

import android.util.Log;

/**
 * The camera SDK's logger. The lower-case methods log only in debug mode; the upper-case ones
 * always log.
 */
public class AntsLog {
    private static final String TAG = "AntsLog";
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void D(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void E(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
