package com.obmenia.sdk.net.http;

import android.app.Activity;

import com.obmenia.sdk.okhttp.HttpConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a form request: the server action (do), the caller's params and an optional progress
 * dialog. build() gives the RequestCall that sends it.
 */
public class PostFormBuilder {

    String url;
    int type = HttpConstants.postType;
    /**
     * LinkedHashMap keeps the order params are added. A repeated key keeps its first position and
     * takes the last value.
     */
    Map<String, String> params = new LinkedHashMap<>();
    Activity activity;
    boolean showDialog;
    String dialogMessage = "加载中...";

    public PostFormBuilder() {
    }

    public PostFormBuilder(String url) {
        this.url = url;
    }

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addDo(String action) {
        // Stored as an ordinary param, so a later addParams("do", ...) replaces it.
        params.put("do", action);
        return this;
    }

    /**
     * A null value is sent as "".
     */
    public PostFormBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * This activity also hosts CallBackAdapter's toast. The dialog is shown only if the activity
     * is not finishing.
     */
    public PostFormBuilder isShowprogressDia(Activity activity, boolean show) {
        this.activity = activity;
        this.showDialog = show;
        return this;
    }

    public PostFormBuilder isShowprogressDia(Activity activity, boolean show, String message) {
        // The two-argument form runs first, so the message replaces the default.
        isShowprogressDia(activity, show);
        this.dialogMessage = message;
        return this;
    }

    /**
     * RequestCall copies params, so editing the builder after build() does not affect that call.
     */
    public RequestCall build() {
        return new RequestCall(this);
    }
}
