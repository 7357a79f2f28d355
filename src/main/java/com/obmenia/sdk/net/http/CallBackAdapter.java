/*
 * Base for callbacks whose every failure is toasted: subclasses implement onNext and override
 * onErrorAfterToast rather than onError.
 */
package com.obmenia.sdk.net.http;

import android.content.Context;

import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ToastUtils;

/**
 * Callback that shows the error message as a toast, then calls onErrorAfterToast.
 */
public abstract class CallBackAdapter<T> extends Callback<T> {

    public CallBackAdapter(Class<T> clazz) {
        super(clazz);
    }

    @Override
    protected void onError(int code, String msg, String requestId) {
        // Requests built without an activity fall back to BaseInfo.gContext, so the toast still
        // shows.
        Context context = activity != null ? activity : BaseInfo.gContext;
        ToastUtils.toastShow(context, msg);
        onErrorAfterToast(code, msg, requestId);
    }

    protected void onErrorAfterToast(int code, String msg, String requestId) {
    }
}
