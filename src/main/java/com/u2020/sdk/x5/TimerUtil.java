package com.u2020.sdk.x5;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once after a delay on the main thread.
 */
public class TimerUtil {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void startTimer(Runnable task, long delayMillis) {
        // The task runs once on the main thread, whichever thread posts it.
        handler.postDelayed(task, delayMillis);
    }
}
