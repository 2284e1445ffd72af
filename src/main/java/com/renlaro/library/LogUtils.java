package com.renlaro.library;

import android.util.Log;

/**
 * The SDK's log lines, written to the platform log.
 */
public class LogUtils {

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogI(String tag, String msg) {
        Log.i(tag, msg);
    }
}
