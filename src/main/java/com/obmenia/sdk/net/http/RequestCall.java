package com.obmenia.sdk.net.http;

import android.app.Activity;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.okhttp.BaseStringCallback;
import com.obmenia.sdk.okhttp.HttpConstants;
import com.obmenia.sdk.okhttp.OkHttpManger;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One built request. Adds the common fields (appid, channel, phpsessid, requestId), sends the form
 * through OkHttpManger and dispatches the answer to a Callback on the main thread.
 */
public class RequestCall {

    /**
     * Codes handed to onError when there is no server ret.
     */
    private static final int ERROR_NETWORK = -1;
    /**
     * Used for an unreadable body, a missing ret, or a ret == 1 reply that fails to parse into the
     * callback's class.
     */
    private static final int ERROR_DATA = -2;

    /**
     * SMS-code requests: the sessionId of their successful answer is kept in
     * BaseInfo.tempPhpsessid for the code check that follows.
     */
    private static final List<String> CODE_ACTIONS = Arrays.asList("get_login_phone_code", "getpwd_mobile_code");

    private final String url;
    private final int type;
    private final Map<String, String> params;
    private final Activity activity;
    private final boolean showDialog;
    private final String dialogMessage;
    /**
     * Fixed per RequestCall: sent as requestId and passed back to onError.
     */
    private final String requestId = BaseService.newId();

    RequestCall(PostFormBuilder builder) {
        url = builder.url;
        type = builder.type;
        // A copy, so the common fields and the null-to-"" rewrite leave the builder's map alone.
        params = new LinkedHashMap<>(builder.params);
        activity = builder.activity;
        showDialog = builder.showDialog;
        dialogMessage = builder.dialogMessage;
        // Added after the caller's params, so they go at the end of the form unless the caller
        // already set the key.
        addCommon("appid", BaseInfo.gAppId);
        addCommon("channel", BaseInfo.gChannelId);
        // A channel (extLogin) user has no gSessionObj; its session is the user's token.
        SDKUser user = BeSdk.getInstance().getUser();
        // With neither a session object nor a user, phpsessid is sent empty.
        addCommon("phpsessid", BaseInfo.gSessionObj != null ? BaseInfo.gSessionObj.getSessionId() : user != null ? user.getSessionId() : "");
        addCommon("requestId", requestId);
    }

    /**
     * A field the caller gave itself wins over the common value.
     */
    private void addCommon(String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, value);
        }
    }

    /**
     * A null value is sent as "" (getRequestData can't encode null).
     */
    private String encodeParams() {
        // Rewrites params in place. Repeating it yields the same form, so execute and executeSync
        // may both run.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        return CommonUtils.getRequestData(params, HttpConstants.charset);
    }

    /**
     * Sends the request and returns at once; the result comes to the callback on the main thread.
     */
    public <T> void execute(Callback<T> callback) {
        // Set before sending so CallBackAdapter can toast on this activity even for an immediate
        // failure.
        callback.activity = activity;
        boolean dialogShown = false;
        // A finishing activity can't host the dialog; the request is still sent without one.
        if (showDialog && activity != null && !activity.isFinishing()) {
            LoadingDialog.showDialogForLoading(activity, dialogMessage, false);
            dialogShown = true;
        }
        // dialogShown tells the dispatcher whether it owns a dialog to cancel.
        Dispatcher<T> dispatcher = new Dispatcher<>(callback, dialogShown);
        try {
            // type chooses GET or POST.
            OkHttpManger.getInstance().postAsynBackString(url, type, HttpConstants.standardClientKey, encodeParams(), dispatcher);
        } catch (RuntimeException e) {
            // A missing or malformed url: reported like any transport failure.
            Log.e("request not sent: " + url + " " + e);
            // Goes to the dispatcher's failure path with no Call, as a network failure would.
            dispatcher.onFailure(null, new IOException(e.getMessage()));
        }
    }

    /**
     * Blocking POST; must not run on the main thread. Returns the response body, or "" on failure.
     */
    public String executeSync() {
        // Ignores type, the dialog and the callback: always a POST with no tempPhpsessid capture.
        return OkHttpManger.getInstance().postSynBackString(url, HttpConstants.standardClientKey, encodeParams());
    }

    /**
     * Turns the raw body into callback calls. done makes each request answered at most once.
     */
    private class Dispatcher<T> extends BaseStringCallback {

        private final Callback<T> callback;
        private boolean dialogShown;
        private boolean done;

        Dispatcher(Callback<T> callback, boolean dialogShown) {
            this.callback = callback;
            this.dialogShown = dialogShown;
        }

        /**
         * Closes the dialog at most once, even if both paths reach here.
         */
        private void finish() {
            done = true;
            if (dialogShown) {
                dialogShown = false;
                LoadingDialog.cancelDialogForLoading();
            }
        }

        @Override
        public void onSuccess(String body) {
            // A second success after an answer is dropped.
            if (done) {
                return;
            }
            // The dialog closes before parsing, so it is gone even if the callback throws.
            finish();
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                fail(ERROR_DATA, "数据异常", body);
                return;
            }
            // A missing or non-numeric ret becomes ERROR_DATA (-2), so it is never taken as
            // success.
            int ret = json.optInt("ret", ERROR_DATA);
            T t = null;
            // Parsed for both outcomes so a refusal can still reach onErrorJavaBean. A parse error
            // only leaves t null.
            if (callback.clazz != null) {
                try {
                    t = JsonUtils.fromJson(body, callback.clazz);
                } catch (RuntimeException e) {
                    Log.e("parse failed: " + url + " " + e);
                }
            }
            if (ret == 1) {
                // A null t is an error only when a class was asked for. With clazz null, onNext
                // gets null.
                if (callback.clazz != null && t == null) {
                    fail(ERROR_DATA, "数据异常", body);
                    return;
                }
                // Only the SMS-code actions store sessionId, and only a non-empty one, so other
                // replies never overwrite it.
                if (CODE_ACTIONS.contains(params.get("do")) && !TextUtils.isEmpty(json.optString("sessionId"))) {
                    BaseInfo.tempPhpsessid = json.optString("sessionId");
                }
                // An exception thrown here comes back to onError, which only logs it because done
                // is set.
                callback.onNext(t);
            } else {
                // Order on refusal: onErrorJavaBean (if parsed), then onErrorData, then onError.
                if (t != null) {
                    callback.onErrorJavaBean(t);
                }
                // A refusal without msg gets the same fallback text as a parse failure.
                fail(ret, json.optString("msg", "数据异常"), body);
            }
        }

        /**
         * BaseStringCallback also routes here an exception thrown by onNext; a request that has
         * already been answered is only logged.
         */
        @Override
        public void onError(Exception e) {
            if (done) {
                Log.e("callback failed: " + url + " " + e);
                return;
            }
            finish();
            // e.getMessage() may be null and reaches onErrorData as is.
            fail(ERROR_NETWORK, "网络异常", e.getMessage());
        }

        private void fail(int code, String msg, String data) {
            // onErrorData always runs before onError, with the raw body or the error text.
            callback.onErrorData(code, msg, url, data);
            callback.onError(code, msg, requestId);
        }
    }
}
