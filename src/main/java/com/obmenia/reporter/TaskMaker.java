/*
 * Holds the reporting state and sends it over HTTP. One main-looper Runnable, armed by init and
 * re-armed by onLine, fires every sessionTime ms: it sends a heartbeat while online, then drains
 * the pending-event queue. report either sends an event at once or queues it, and a failed send
 * goes back into the queue unless skipMemoryCache is set. Every request carries the common params,
 * and successful heartbeat answers go to each registered observer.
 */
package com.obmenia.reporter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obmenia.reporter.observer.IReportObserver;
import com.obmenia.reporter.util.Logger;
import com.obmenia.reporter.util.UrlConfig;
import com.obmenia.sdk.okhttp.BaseStringCallback;
import com.obmenia.sdk.okhttp.HttpConstants;
import com.obmenia.sdk.okhttp.OkHttpManger;
import com.obmenia.sdk.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上报的状态和发送：在线时按 sessionTime 发心跳，并在同一节拍发出排队的事件。
 * 节拍在主线程上运行；在线时的心跳应答交给观察者（也在主线程）。
 */
public class TaskMaker {
    private static TaskMaker instance;

    private Application application;
    private ReportAssemble reportAssemble;
    private IGameParam gameParam;
    private String oaid;
    private String fcm;
    private String uid;
    private String uname;
    /**
     * False by default, so no heartbeat is sent until enableHeartBeat(true) is called.
     */
    private boolean heartBeatEnabled;
    private boolean online;
    private final List<IReportObserver> observers = new ArrayList<>();
    /**
     * Every access locks on the list itself, because report and the send-failure callback can add
     * to it while the tick drains it.
     */
    private final List<Map<String, String>> pendingEvents = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The heartbeat needs online, but the flush does not, so queued events still go out on
            // each tick while offline.
            if (online) {
                sendHeart("heart");
            }
            flushEvents();
            // The interval is read on every tick, so a server change from 60000 to 30000 takes
            // effect after the current wait.
            handler.postDelayed(this, reportAssemble.getSessionTime());
        }
    };

    public interface InitCallback {
        void onSuccess();
    }

    public static synchronized TaskMaker getInstance() {
        if (instance == null) {
            instance = new TaskMaker();
        }
        return instance;
    }

    private TaskMaker() {
    }

    void init(Context context, ReportAssemble assemble, InitCallback callback) {
        // The cast expects the application context to be the Application instance that DeviceUtil
        // later reads.
        application = (Application) context.getApplicationContext();
        reportAssemble = assemble;
        // debug can only switch logging on; a false value leaves the Logger flag as it was.
        if (assemble.isDebug()) {
            Logger.setEnabled(true);
        }
        // Arms the tick at init, so queued events are flushed even before onLine.
        restartTimer();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public Application getApplication() {
        return application;
    }

    public ReportAssemble getReportAssemble() {
        return reportAssemble;
    }

    void setGameParam(IGameParam gameParam) {
        this.gameParam = gameParam;
    }

    void setOaid(String oaid) {
        this.oaid = oaid;
    }

    void setFcm(String fcm) {
        this.fcm = fcm;
    }

    void setUserUniqueId(String uid, String uname) {
        this.uid = uid;
        this.uname = uname;
    }

    void enableHeartBeat(boolean enable) {
        this.heartBeatEnabled = enable;
    }

    /**
     * Null and duplicate observers are ignored; the lock pairs with copyObservers.
     */
    synchronized void addObserver(IReportObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    void reSetUrl(UrlConfig urlConfig) {
        if (reportAssemble != null) {
            reportAssemble.setUrlConfig(urlConfig);
        }
    }

    void onLine() {
        // online is set before the heartbeat, so its answer passes the online check in the
        // callback.
        online = true;
        sendHeart("online");
        // Rearms the timer so the next tick comes a full interval after this heartbeat rather than
        // sooner.
        restartTimer();
    }

    void offLine() {
        // An offline heartbeat is sent only when going from online to offline, so two offLine
        // calls send one.
        if (online) {
            sendHeart("offline");
        }
        online = false;
        // Flushes the queue right away; the timer keeps running and later ticks keep flushing
        // without heartbeats.
        flushEvents();
    }

    /**
     * Queues the event for the next tick, or sends it at once when now is true.
     */
    void report(String tag, Object[] params, boolean now) {
        Map<String, String> event = new HashMap<>();
        event.put("event", tag);
        event.put("ext", toExt(params));
        // Seconds, not milliseconds: 12345678 ms becomes "12345".
        event.put("event_time", String.valueOf(System.currentTimeMillis() / 1000));
        if (now) {
            sendEvent(event);
        } else {
            synchronized (pendingEvents) {
                pendingEvents.add(event);
            }
        }
    }

    private void restartTimer() {
        if (reportAssemble == null) {
            return;
        }
        // Removing first ensures only one chained tick exists, even when init and onLine both arm
        // it.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, reportAssemble.getSessionTime());
    }

    private void flushEvents() {
        List<Map<String, String>> events;
        synchronized (pendingEvents) {
            // The queue is copied and cleared under the lock, and sending happens outside it. An
            // event that fails and is re-added lands in the new queue and waits for the next flush
            // instead of looping in this one.
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (Map<String, String> event : events) {
            sendEvent(event);
        }
    }

    private void sendHeart(final String state) {
        // Silently skipped unless all three hold: the local flag, an initialised config, and the
        // config's heartbeat switch.
        if (!heartBeatEnabled || reportAssemble == null || !reportAssemble.isUseheart()) {
            return;
        }
        Map<String, String> params = commonParams();
        params.put("state", state);
        post(reportAssemble.getUrlConfig().getHeartUrl(), params, new BaseStringCallback() {
            @Override
            public void onSuccess(String res) {
                Logger.i("heart answer: " + res);
                // A player who has gone offline gets no notices from the answer.
                if (!online || "offline".equals(state)) {
                    return;
                }
                // Iterates over a snapshot, so an observer added during delivery does not disturb
                // the loop.
                for (IReportObserver observer : copyObservers()) {
                    observer.onHeartArrived(res);
                    observer.onDataArrived(res);
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.i("heart failed: " + e.getMessage());
            }
        });
    }

    private void sendEvent(final Map<String, String> event) {
        if (reportAssemble == null) {
            // Before init, the event is dropped: it is neither sent nor queued again.
            return;
        }
        Map<String, String> params = commonParams();
        // Event keys are added after the common ones, so "event", "ext" and "event_time" override
        // any game parameter with the same key.
        params.putAll(event);
        post(reportAssemble.getUrlConfig().getReportUrl(), params, new BaseStringCallback() {
            @Override
            public void onSuccess(String res) {
                Logger.i("event " + event.get("event") + " answer: " + res);
            }

            @Override
            public void onError(Exception e) {
                Logger.i("event " + event.get("event") + " failed: " + e.getMessage());
                // The re-queued map keeps its original event_time; the retry gets a fresh "time"
                // from commonParams.
                if (!reportAssemble.isSkipMemoryCache()) {
                    synchronized (pendingEvents) {
                        pendingEvents.add(event);
                    }
                }
            }
        });
    }

    private Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<>();
        if (gameParam != null) {
            params.putAll(gameParam.getGameParams());
        }
        // These are put after the game params, so they override game keys with the same names.
        // They may be null until set, and post turns null into "".
        params.put("uid", uid);
        params.put("uname", uname);
        params.put("oaid", oaid);
        params.put("fcm", fcm);
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    private void post(String url, Map<String, String> params, BaseStringCallback callback) {
        Map<String, String> body = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Copies every entry with null replaced by "", so unset ids are sent as empty values.
            body.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            OkHttpManger.getInstance().postAsynBackString(url, HttpConstants.postType, HttpConstants.standardClientKey,
                    CommonUtils.getRequestData(body, HttpConstants.charset), callback);
        } catch (Exception e) {
            // An exception while building or starting the request is only logged here, and the
            // event is not put back in the queue.
            Logger.i("report to " + url + " failed: " + e.getMessage());
        }
    }

    /**
     * Synchronized with addObserver, so the copy never sees a half-finished add.
     */
    private synchronized List<IReportObserver> copyObservers() {
        return new ArrayList<>(observers);
    }

    /**
     * Examples: (), or a null array, gives ""; ("x") gives "x"; (null) gives ""; (1, null, "x")
     * gives [1,null,"x"].
     */
    private static String toExt(Object[] params) {
        if (params == null || params.length == 0) {
            return "";
        }
        if (params.length == 1) {
            return params[0] == null ? "" : String.valueOf(params[0]);
        }
        JSONArray array = new JSONArray();
        for (Object param : params) {
            array.put(param == null ? JSONObject.NULL : param);
        }
        return array.toString();
    }
}
