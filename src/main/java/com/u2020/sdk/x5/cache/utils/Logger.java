package com.u2020.sdk.x5.cache.utils;

import android.util.Log;

/**
 * Log of the X5 layer (tag "X5"); it follows the SDK's log switch (assets/Log.ini).
 */
public final class Logger {
    private static final String TAG = "X5";

    private Logger() {
    }

    public static boolean isDebug() {
        // Read on every call, not cached here.
        return com.obmenia.sdk.log.Log.isDebuggable();
    }

    public static void i(String msg) {
        if (isDebug()) {
            Log.i(TAG, msg);
        }
    }

    public static void e(Throwable t) {
        if (isDebug()) {
            // The message is the throwable's toString, and the stack trace is logged with it.
            Log.e(TAG, String.valueOf(t), t);
        }
    }
}
