package com.obmenia.sdk.net.http;

import android.app.Activity;

/**
 * Result of one request, delivered on the main thread. A response with ret == 1 is parsed into T
 * and handed to onNext; a refusal, a transport failure or an unreadable response goes to
 * onErrorData and then onError.
 */
public abstract class Callback<T> {

    /**
     * May be null. The body is then not parsed and onNext receives null.
     */
    Class<T> clazz;

    /**
     * The activity given to isShowprogressDia, if any; set by RequestCall.
     */
    Activity activity;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Runs on ret == 1 with the parsed T, or with null when clazz is null.
     */
    protected abstract void onNext(T t);

    /**
     * @param code      server ret, or a negative code for a transport/data failure
     * @param msg       message for the user
     * @param requestId the id sent with the request
     */
    protected void onError(int code, String msg, String requestId) {
    }

    /**
     * Called with the parsed response when the server refused the request (ret != 1), before
     * onErrorData and onError.
     */
    protected void onErrorJavaBean(T t) {
    }

    /**
     * Diagnostic hook fired for every failure before onError: the request url and the raw
     * response body (or the transport error text).
     */
    public void onErrorData(int errorCode, String errorMsg, String url, String data) {
    }
}
