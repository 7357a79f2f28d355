package com.obmenia.sdk.net.utilss;

import com.obmenia.sdk.log.Log;

/**
 * Debug log with a caller-chosen tag; silent when the SDK log is off.
 */
public class DebugLog {

    public static void debug(String tag, String msg) {
        if (Log.isDebuggable()) {
            // Calls Android's log directly so the caller's tag is kept as given.
            android.util.Log.d(tag, msg);
        }
    }
}
