/*
 * Loads a typeface from the app assets and caches it in a static field. A failed load is logged
 * and retried on later calls, up to three attempts in all, after which null keeps being returned.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.obmenia.sdk.log.Log;

public class FontLoader {

    private static Typeface typeface;

    private static int loadAttempts = 0;

    public static Typeface loadTypeface(Context context) {
        if (typeface == null && loadAttempts < 3) {
            ++loadAttempts;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bePmzd.TTF");
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }
        return typeface;
    }
}
