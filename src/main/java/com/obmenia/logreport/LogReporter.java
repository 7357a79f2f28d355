/*
 * Fans every reporting call out to a fixed list of LogReportAdapter instances. init fills the list
 * once, with the heartbeat-package adapter first and the sdk-package adapter second, and calls
 * initLogReport on each with the Application. Every later method loops over the list in that
 * order. Interval-style calls (report, reportStep) go to onReportInterval, immediate ones to
 * onReportRightNow, and login, register and pay calls go to their own adapter hooks. The current
 * activity is held only weakly.
 */
package com.obmenia.logreport;

import android.app.Activity;
import android.app.Application;

import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上报入口：创建心跳上报和快手上报两个通道，并把每个调用交给它们。
 * 在 init 之前的调用不做任何事。
 */
public class LogReporter {
    /**
     * Created lazily under the class lock by getInstance and never replaced.
     */
    private static LogReporter instance;
    private final List<LogReportAdapter> adapters = new ArrayList<>();
    /**
     * Starts empty, so the first non-null activity always passes the check in bindContext; the
     * weak reference does not keep a finished activity alive.
     */
    private WeakReference<Activity> boundActivity = new WeakReference<>(null);

    public static synchronized LogReporter getInstance() {
        if (instance == null) {
            instance = new LogReporter();
        }
        return instance;
    }

    private LogReporter() {
    }

    public void init(Application app) {
        // A second init is ignored because the list is already filled, so adapters are never
        // created or initialised twice.
        if (!adapters.isEmpty()) {
            return;
        }
        adapters.add(new com.obmenia.logreport.heartbeat.LogReportSDK());
        adapters.add(new com.obmenia.logreport.sdk.LogReportSDK());
        for (LogReportAdapter adapter : adapters) {
            adapter.initLogReport(app);
        }
    }

    /**
     * Each activity is bound once; a null activity is ignored.
     */
    public void bindContext(Activity activity) {
        // Only the activity that is currently bound is skipped, compared by identity: binding A,
        // then B, then A again calls onCreateReport for A twice.
        if (activity == null || boundActivity.get() == activity) {
            return;
        }
        boundActivity = new WeakReference<>(activity);
        for (LogReportAdapter adapter : adapters) {
            adapter.onCreateReport(activity);
        }
    }

    public void onResume(Activity activity) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onResumeReport(activity);
        }
    }

    public void onPause(Activity activity) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onPauseReport(activity);
        }
    }

    public void recordLogin(LoginReturn lr) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onLoginReport(lr);
        }
    }

    public void logout() {
        for (LogReportAdapter adapter : adapters) {
            adapter.onLogoutReport();
        }
    }

    /**
     * 域名切换后重建上报地址
     */
    public void reset() {
        for (LogReportAdapter adapter : adapters) {
            adapter.retSetUrl();
        }
    }

    public void setHeartConfig(Map<String, Object> config) {
        for (LogReportAdapter adapter : adapters) {
            adapter.setData(config);
        }
    }

    public void report(String eventId) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onReportInterval(eventId);
        }
    }

    public void report(String eventId, JSONObject extra) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onReportInterval(eventId, extra);
        }
    }

    /**
     * Sent at once rather than with the next batch (used for the pay dialog's order event).
     */
    public void reportSecondary(String eventId, JSONObject extra) {
        // Goes through the same onReportRightNow path as reportEvent; the two differ only in name.
        reportEvent(eventId, extra);
    }

    public void reportEvent(String eventId) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onReportRightNow(eventId);
        }
    }

    public void reportEvent(String eventId, JSONObject extra) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onReportRightNow(eventId, extra);
        }
    }

    public void reportStep(String step) {
        // Same as report(step): queued through onReportInterval.
        report(step);
    }

    public void reportAction(String action) {
        // Same as reportEvent(action): sent through onReportRightNow.
        reportEvent(action);
    }

    public void reportUserData(Activity activity, UserExtraData data) {
        for (LogReportAdapter adapter : adapters) {
            adapter.submitExtendData(activity, data);
        }
    }

    /**
     * 下单上报
     */
    public void reportPay(PayParams payParams) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onGetOrderReport(payParams);
        }
    }

    /**
     * 模拟付费上报
     */
    public void reportPay(PayParams payParams, String channelId, boolean isSuc) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onPayEmulatedReport(payParams, channelId, isSuc);
        }
    }

    public void reportPayResult(PayParams payParams, String payChannel, boolean isSuc) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onPayReport(payParams, payChannel, isSuc);
        }
    }

    public void reportRegister(Activity activity, String uname) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onRegisterReport(activity, uname);
        }
    }

    public void reportRegisterError(int code, String msg) {
        for (LogReportAdapter adapter : adapters) {
            adapter.onRegisterErrorReport(code, msg);
        }
    }

    public void reportLogin(LoginReturn lr) {
        // Unlike recordLogin, which calls the adapters' onLoginReport hook, this sends a plain
        // "login" event carrying only the user name.
        reportUser("login", lr);
    }

    public void reportLoginSuccess(LoginReturn lr) {
        reportUser("login_success", lr);
    }

    public void reportPhoneLogin(Activity activity, String uname) {
        for (LogReportAdapter adapter : adapters) {
            // The activity is not passed on; only the name goes out, as the extra of a
            // "phone_login" event.
            adapter.onReportRightNow("phone_login", uname);
        }
    }

    public void reportError(int type, String msg, String url, String data) {
        // Logged locally first, then the same four values are forwarded in order under the "error"
        // tag.
        Log.e("request error " + type + ": " + msg + " url:" + url + " data:" + data);
        for (LogReportAdapter adapter : adapters) {
            adapter.onReportRightNow("error", type, msg, url, data);
        }
    }

    public void reportLoginError(int type, String msg, String url, String data) {
        Log.e("login error " + type + ": " + msg + " url:" + url + " data:" + data);
        for (LogReportAdapter adapter : adapters) {
            adapter.onReportRightNow("login_error", type, msg, url, data);
        }
    }

    private void reportUser(String tag, LoginReturn lr) {
        // A null reply or a reply without info still reports the event, with a null name.
        String uname = lr != null && lr.getInfo() != null ? lr.getInfo().getUname() : null;
        for (LogReportAdapter adapter : adapters) {
            adapter.onReportRightNow(tag, uname);
        }
    }
}
