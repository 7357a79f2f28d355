/*
 * ContentObserver that, on the first content change, starts a once-a-second task sending
 * MSG_PROGRESS messages to the handler it was built with. While that task exists, later changes
 * are ignored. stop cancels sending and drops the handler, and notifyComplete also shuts the
 * executor down, after which start never schedules again.
 */
package com.obmenia.sdk.versionupdates;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 每秒向 Handler 发送一次进度消息
 */
public class ProgressObserver extends ContentObserver {
    public static final int MSG_PROGRESS = 1;
    private Handler handler;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> poll;
    /**
     * Set by stop so ticks that still run on the scheduler thread send nothing.
     */
    private boolean cancelled = false;
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            sendProgress();
        }
    };

    public ProgressObserver(Handler resourceHandler) {
        super(resourceHandler);
        handler = resourceHandler;
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void onChange(boolean selfChange) {
        start();
    }

    public void start() {
        // Each content change calls start; one periodic task polls for them all.
        if (scheduler.isShutdown() || poll != null) return;
        this.cancelled = false;
        // Zero initial delay, so the first message goes out at once.
        poll = scheduler.scheduleAtFixedRate(pollRunnable, 0, 1, TimeUnit.SECONDS);
    }

    private void sendProgress() {
        if (handler != null && !cancelled) {
            handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, ""));
        }
    }

    public void notifyComplete() {
        stop();
        scheduler.shutdown();
    }

    public void notifyFailed() {
        notifyComplete();
    }

    public void stop() {
        cancelled = true;
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
