/*
 * Does the same job as the Activity-bound callback but delivers through a Handler on the main
 * Looper, so it needs no Activity. The OkHttp thread packs each outcome into a Message: arg1 says
 * failure or success, and obj carries the body or error text. handleMessage then turns it into
 * onSuccess or onError on the main thread.
 */
package com.obmenia.sdk.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public abstract class BaseStringCallback implements Callback {


    /**
     * Tags stored in Message.arg1 to tell the two outcomes apart.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 0;

    /**
     * Holds the most recent error built from a failure message; it is written only inside
     * handleMessage, on the main thread.
     */
    private Exception lastException;

    /**
     * Bound to the main Looper explicitly, so it works even when the callback object is created on
     * a background thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.arg1 == MSG_FAILURE) {

                    if (null != msg.obj) {
                        lastException = new Exception((String) msg.obj);
                    } else {
                        lastException = new Exception("网络异常");
                    }
                    onError(lastException);

                } else if (msg.arg1 == MSG_SUCCESS) {
                    onSuccess((String) msg.obj);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                onError(ex);
            }
        }
    };

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Message msg = Message.obtain();
        msg.obj = e.getMessage();
        msg.arg1 = MSG_FAILURE;
        handler.sendMessage(msg);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        Message msg = Message.obtain();

        try {
            // Same rule as the Activity version: a 200 with a body delivers the body text, and any
            // other code delivers the body text as the error.
            if (response.code() == 200) {
                if (response.body() == null || !response.isSuccessful()) {
                    msg.obj = "数据异常";
                    msg.arg1 = MSG_FAILURE;
                } else {
                    // string() reads from the network, so it runs here on the OkHttp thread and
                    // the main thread receives a finished String.
                    msg.obj = response.body().string();
                    msg.arg1 = MSG_SUCCESS;
                }
            } else {
                String body = "网络异常";
                if (null != response && null != response.body()) {
                    body = response.body().string();
                }
                msg.obj = body;
                msg.arg1 = MSG_FAILURE;
            }
        } catch (IOException e) {
            e.printStackTrace();
            msg.obj = "数据异常";
            msg.arg1 = MSG_FAILURE;
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public abstract void onSuccess(String res);

    public abstract void onError(Exception e);

}
