/*
 * Each hook here has an empty body, so a channel subclass overrides only what it reports and the
 * rest do nothing; being abstract, the class is never used without a subclass.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.content.Context;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.model.LoginReturn;

import java.util.Map;

/**
 * 上报通道的基类；LogReporter 把每个调用交给所有通道，通道只覆盖自己需要的方法。
 */
public abstract class LogReportAdapter {

    public void initLogReport(Context context) {
    }

    public void onCreateReport(Context context) {
    }

    public void onResumeReport(Activity activity) {
    }

    public void onPauseReport(Activity activity) {
    }

    public void onRegisterReport(Activity activity, String username) {
    }

    public void onRegisterErrorReport(int code, String error) {
    }

    public void onLoginReport(LoginReturn loginData) {
    }

    public void onLogoutReport() {
    }

    public void submitExtendData(Activity activity, UserExtraData data) {
    }

    public void onGetOrderReport(PayParams pay) {
    }

    public void onPayReport(PayParams pay, String payChannel, boolean isSuc) {
    }

    public void onPayEmulatedReport(PayParams pay, String payChannel, boolean isSuc) {
    }

    /**
     * Receives arbitrary key-value data; the base keeps none of it.
     */
    public void setData(Map<String, Object> args) {
    }

    public void setDataObeject(Object obj) {
    }

    public void retSetUrl() {
    }

    /**
     * The tag and params are passed through as given; this base ignores both, so a reporter that
     * needs them must override.
     */
    public void onReportInterval(String tag, Object... params) {
    }

    public void onReportRightNow(String tag, Object... params) {
    }
}
