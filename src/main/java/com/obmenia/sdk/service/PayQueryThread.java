/*
 * Polls a payment server for an order's result on its own looper thread and retries on failure. A
 * caller schedules a message whose what is a key and whose obj is the pay JSON. handleMessage
 * keeps a per-key attempt count in a map and sends a Payquery request for each attempt. A failed
 * or unsuccessful reply reschedules the order after RETRY_DELAY_MS. Once the count passes
 * MAX_ATTEMPTS, or the query succeeds, the key's queued messages are dropped and a FIRST_ATTEMPT
 * message clears its count. workHandler exists only after start has run and onLooperPrepared has
 * completed, and messages scheduled before that are silently dropped.
 */
package com.obmenia.sdk.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obmenia.PayParams;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayQueryThread extends HandlerThread implements Handler.Callback {

    /**
     * The wait before each retry of a failed query: five seconds.
     */
    public static final long RETRY_DELAY_MS = 5 * 1000L;
    private final int FIRST_ATTEMPT = 1;
    /**
     * A key's count runs from FIRST_ATTEMPT up to this value; an increment past it resets the key
     * instead of querying.
     */
    private final int MAX_ATTEMPTS = 2;

    private Handler workHandler;
    /**
     * Attempt counts, keyed by the decimal string of a message's what. The map is read and written
     * only on the looper thread.
     */
    private HashMap<String, AtomicInteger> pendingCounts;
    /**
     * Set only after super.start returns normally; it is volatile so that isRunning sees the value
     * from other threads.
     */
    private volatile boolean running;

    public PayQueryThread(String name) {
        super(name);
        running = false;
    }

    @Override
    public synchronized void start() {
        try {
            super.start();
            running = true;
        } catch (Exception e) {
        }
    }

    /**
     * quit and quitSafely return false without calling the base class, so the looper is never
     * stopped through them.
     */
    @Override
    public boolean quit() {
        return false;
    }

    @Override
    public boolean quitSafely() {
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        // Created on the looper thread itself, so the handler is bound to this thread's looper.
        if (workHandler == null) {
            workHandler = new Handler(getLooper(), this);
        }

        if (pendingCounts == null) {
            pendingCounts = new HashMap<>();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // A FIRST_ATTEMPT message is the reset posted by resetCount. Its arg1 carries the key
        // whose count is cleared, so the next message for that key starts again at attempt one.
        if (msg.what == FIRST_ATTEMPT) {
            pendingCounts.remove(String.valueOf(msg.arg1));
        } else {
            // Query messages without a pay JSON are dropped.
            if (msg.obj == null) {
                return true;
            }
            String key = String.valueOf(msg.what);
            String payJson = msg.obj.toString();

            AtomicInteger currentCount = pendingCounts.get(key);
            if (currentCount == null) {
                pendingCounts.put(key, new AtomicInteger(FIRST_ATTEMPT));
                queryPayResult(payJson, FIRST_ATTEMPT);
            } else {
                // Trace: the first message sets the count to 1 and queries. After a failure, the
                // retry raises it to 2 and queries again. A third message raises it to 3, which
                // exceeds MAX_ATTEMPTS, so the key is reset and no further query is sent.
                if (currentCount.incrementAndGet() > MAX_ATTEMPTS) {
                    resetCount(msg.what);
                } else {
                    queryPayResult(payJson, currentCount.get());
                }
            }
        }
        return true;
    }

    /**
     * Removes any pending message with the same what before sending, so this method leaves at most
     * one queued message per key. It does nothing while workHandler is still null.
     */
    public void scheduleMessage(int what, String payJson, long delay) {

        if (workHandler != null) {
            workHandler.removeMessages(what);

            Message msg = Message.obtain(workHandler);
            msg.what = what;
            msg.obj = payJson;
            workHandler.sendMessageDelayed(msg, delay);
        }
    }

    public void addRetryTask(int what, String payJson, long delayMs) {
        scheduleMessage(what, payJson, delayMs);
    }

    private void resetCount(int orderKey) {
        if (workHandler != null) {
            // Drops any queued retry for this order key, then queues a reset that clears its count.
            workHandler.removeMessages(orderKey);

            Message msg = Message.obtain(workHandler);
            msg.what = FIRST_ATTEMPT;
            msg.arg1 = orderKey;
            msg.sendToTarget();
        }
    }

    /**
     * count is the attempt number from the map. It is carried into the callbacks so that
     * onQueryFailed can tell whether this was the last attempt.
     */
    private void queryPayResult(String payJson, final int count) {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(payJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // JSON that cannot be parsed ends the chain here, and no retry is scheduled.
        if (jsonObject == null) {
            return;
        }

        final PayParams payParams = new PayParams().fromJson(jsonObject);
        final String payChannelId = jsonObject.optString("paymentChannel");

        Log.e("第" + (count + 1) + " 次失败查询, 订单id: " + payParams.getOrderID());

        HttpUtils.getInstance().postPay_URL()
                .addParams("op", "Payquery")
                .addParams("oi", payParams.getOrderID())
                .addParams("gmi", BaseInfo.gAppId)
                .build().execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
            @Override
            protected void onNext(WebPayPayquery payquery) {
                // Success needs an info object whose success field equals "1"; any other reply is
                // handled like an HTTP error.
                if (payquery.getInfo() == null || !payquery.getInfo().getSuccess().equals("1")) {
                    onQueryFailed(count, payParams, payChannelId, payJson);
                } else {
                    // Retries are keyed by the hashCode of the order id, so a success resets that
                    // same key.
                    resetCount(payParams.getOrderID().hashCode());
                }
            }

            @Override
            protected void onError(int httpCode, String errorCode, String message) {
                super.onError(httpCode, errorCode, message);
                onQueryFailed(count, payParams, payChannelId, payJson);
            }
        });
    }

    private void onQueryFailed(int count, PayParams payParams, final String payChannelId, String payJson) {
        // The failure is reported only after the second attempt; an earlier failure just retries.
        if (count == MAX_ATTEMPTS) {
            LogReporter.getInstance().reportPayResult(payParams, payChannelId, false);
        }
        // Reschedules even after the last attempt. That message then finds the count above
        // MAX_ATTEMPTS and triggers the reset.
        scheduleMessage(payParams.getOrderID().hashCode(), payJson, RETRY_DELAY_MS);
    }
}
