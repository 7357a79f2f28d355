/*
 * Detects rapid repeated clicks with static time and count shared by every caller.
 * isWithinInterval stamps each call's time, and isClickFlood counts consecutive calls under 500 ms
 * apart, reporting a flood once the count passes ten; with taps 100 ms apart that is the twelfth
 * tap.
 */
package com.obmenia.sdk.utils;

import com.obmenia.sdk.log.Log;

public class ClickFilter {
    private static long lastClickTime = 0;

    private static int clickCount = 0;

    /**
     * Any direct call also moves lastClickTime and so affects isClickFlood.
     */
    public static boolean isWithinInterval(long inteval) {
        long now = System.currentTimeMillis();
        boolean ret = ((now - lastClickTime) < inteval);
        lastClickTime = now;
        return ret;
    }


    public static boolean isClickFlood() {
        if (isWithinInterval(500)) {
            ++clickCount;
            Log.i("totalClick = " + clickCount);
        } else {
            clickCount = 0;
            Log.i("totalClick = 0");
        }
        if (clickCount > 10) {
            Log.i("totalClick > 10");
            return true;
        } else {
            Log.i("totalClick <= 10");
            return false;
        }
    }

    public static void resetClickCount() {
        clickCount = 0;
    }
}
