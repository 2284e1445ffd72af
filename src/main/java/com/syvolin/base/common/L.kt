/*
 * Wraps android.util.Log in companion functions that @JvmStatic lets Java call as static methods.
 * The lowercase v, d, i, w and e overloads that take a caller tag log only while the shared DEBUG
 * flag is on. The uppercase V, D, I, W and E use the fixed TAG and ignore DEBUG. Most overloads
 * drop null messages.
 */
package com.syvolin.base.common

import android.util.Log
import kotlin.jvm.JvmStatic

class L {

    companion object {
        val TAG = "common Log"

        /**
         * This is global mutable state, so setDebug switches tagged logging on or off for every
         * caller at once.
         */
        var DEBUG = true

        @JvmStatic
        fun setDebug(debug: Boolean) {
            DEBUG = debug
        }

        /**
         * Unlike d(tag, msg), this overload ignores DEBUG and always logs under TAG.
         */
        @JvmStatic
        fun d(msg: String) {
            Log.d(TAG, msg)
        }

        @JvmStatic
        fun v(tag: String?, msg: String?) {
            if (DEBUG && msg != null)
                Log.v(tag, msg)
        }

        @JvmStatic
        fun d(tag: String?, msg: String?) {
            if (DEBUG && msg != null)
                Log.d(tag, msg)
        }

        @JvmStatic
        fun i(tag: String?, msg: String?) {
            if (DEBUG && msg != null)
                Log.i(tag, msg)
        }

        @JvmStatic
        fun w(tag: String?, msg: String?) {
            if (DEBUG && msg != null)
                Log.w(tag, msg)
        }

        @JvmStatic
        fun e(tag: String?, msg: String?) {
            if (DEBUG && msg != null)
                Log.e(tag, msg)
        }

        /**
         * Checks DEBUG but not msg for null, and hands the throwable to Log for its stack trace.
         */
        @JvmStatic
        fun e(tag: String?, msg: String?, tr: Throwable?) {
            if (DEBUG)
                Log.e(tag, msg, tr)
        }

        @JvmStatic
        fun V(msg: String?) {
            if (msg != null)
                Log.v(TAG, msg)
        }

        @JvmStatic
        fun D(msg: String?) {
            if (msg != null)
                Log.d(TAG, msg)
        }

        @JvmStatic
        fun I(msg: String?) {
            if (msg != null)
                Log.i(TAG, msg)
        }

        @JvmStatic
        fun W(msg: String?) {
            if (msg != null)
                Log.w(TAG, msg)
        }

        @JvmStatic
        fun E(msg: String?) {
            if (msg != null)
                Log.e(TAG, msg)
        }

        /**
         * Logs even when DEBUG is off or msg is null.
         */
        @JvmStatic
        fun E(msg: String?, tr: Throwable?) {
            Log.e(TAG, msg, tr)
        }

        /**
         * Ignores DEBUG and logs under a tag other than TAG.
         */
        @JvmStatic
        fun e(msg: String) {
            Log.e("", msg)
        }
    }

}
