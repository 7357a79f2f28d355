/*
 * Adapts an OkHttp Callback so a subclass gets one string result or one Exception on the
 * Activity's UI thread. onFailure forwards the I/O error's message. onResponse reads the body on
 * the OkHttp thread, then posts to the UI thread, where the status code picks between onSuccess
 * and onError. With no Activity, the outcome is only logged and dropped.
 */
package com.obmenia.sdk.okhttp;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.obmenia.sdk.log.Log;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public abstract class ActivityStringCallback implements Callback {

    /**
     * Supplies runOnUiThread for both callbacks; when it is null, no subclass method is ever
     * called.
     */
    Activity activity;

    public ActivityStringCallback(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onFailure(@NonNull Call call, @NonNull final IOException e) {
        if (null == activity) {
            Log.i(new Exception("activity is null in StringCallBackCrash").toString());
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError(e.getMessage());
            }
        });
    }


    @Override
    public void onResponse(@NonNull Call call, @NonNull final Response response) {

        if (null == activity) {
            Log.i(new Exception("activity is null in StringCallBackCrash").toString());
            // Closes the response here, since its body will never be read on this path.
            response.close();
            return;
        }

        // The body is read here on the OkHttp thread, since string() does network I/O; a failed
        // read leaves body null.
        String text = null;
        try {
            if (response.body() != null) {
                text = response.body().string();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        final String body = text;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Only a 200 can reach onSuccess, and a 200 whose body could not be read
                    // yields the fixed data-error text instead. Any other code, such as 500, uses
                    // the body text itself as the error message, or the fixed network-error text
                    // when no body was read.
                    if (response.code() == 200) {
                        if (body == null || !response.isSuccessful()) {
                            showError("数据异常");
                        } else {
                            onSuccess(body);
                        }
                    } else {
                        String errMsg = "网络异常";
                        if (null != body) {
                            errMsg = body;
                        }
                        showError(errMsg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showError("数据异常");
                }

            }
        });

    }

    /**
     * Wraps a message string in a plain Exception, so every failure path reaches onError the same
     * way.
     */
    private void showError(String errMsg) {
        onError(new Exception(errMsg));
    }


    public abstract void onSuccess(String res);

    public abstract void onError(Exception e);

}
