/*
 * Counts time online on a background HandlerThread by adding 15 seconds to a counter on every
 * message, then posting the next message 15 seconds later. The first message arrives 2 seconds
 * after the looper starts, so the counter reads 15 from about second 2, 30 from second 17, and so
 * on. getOnlineSeconds reads the counter and stopTimer ends the loop.
 */
package com.obmenia.sdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

/**
 * 在线时长统计
 */
public class OnLineThread extends HandlerThread implements Handler.Callback {

    long onlineSeconds = 0;

    Handler handler;

    public OnLineThread(String name) {
        super(name);
    }

    @Override
    protected void onLooperPrepared() {
        handler = new Handler(Looper.myLooper(), this);
        handler.sendEmptyMessageDelayed(Msg.MSG_TIME_PUSH_Middle, TimeUnit.SECONDS.toMillis(2));//2秒
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message code is not examined; every delivery credits a full 15-second interval up
        // front.
        onlineSeconds += 15;
        handler.sendEmptyMessageDelayed(Msg.MSG_TIME_PUSH_Middle, TimeUnit.SECONDS.toMillis(15));//15秒
        return true;
    }

    public long getOnlineSeconds() {
        return onlineSeconds;
    }

    public void stopTimer() {
        // handler is assigned only once the looper is prepared.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // After quit the thread ends and the counter keeps its last value.
        quit();
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface Msg {
        int MSG_TIME_PUSH_High = 3;
        int MSG_TIME_PUSH_Middle = 2;
        int MSG_TIME_PUSH_Low = 1;
    }
}
