/*
 * Static facade over the TaskMaker singleton. Each method forwards one call, and init must come
 * first.
 */
package com.obmenia.reporter;

import android.content.Context;

import com.obmenia.reporter.observer.IReportObserver;
import com.obmenia.reporter.util.UrlConfig;

/**
 * 心跳与事件上报的静态入口：init 之后，onLine 开始按间隔发心跳（需 enableHeartBeat 且配置开启），
 * offLine 停止；reportInterval 的事件随下一个节拍发送，reportRightNow 立即发送。
 */
public class Reporter {

    /**
     * Before this runs, TaskMaker has no config: no timer is armed, and sendEvent returns without
     * sending or re-queueing.
     */
    public static void init(Context context, ReportAssemble assemble, TaskMaker.InitCallback callback) {
        TaskMaker.getInstance().init(context, assemble, callback);
    }

    public static void setGameParam(IGameParam gameParam) {
        TaskMaker.getInstance().setGameParam(gameParam);
    }

    public static void setOaid(String oaid) {
        TaskMaker.getInstance().setOaid(oaid);
    }

    public static void addBusObserver(IReportObserver observer) {
        TaskMaker.getInstance().addObserver(observer);
    }

    public static void setFcm(String fcm) {
        TaskMaker.getInstance().setFcm(fcm);
    }

    public static void setUserUniqueId(String uid, String uname) {
        TaskMaker.getInstance().setUserUniqueId(uid, uname);
    }

    /**
     * A heartbeat needs both this flag and ReportAssemble.isUseheart; events depend on neither.
     */
    public static void enableHeartBeat(boolean enable) {
        TaskMaker.getInstance().enableHeartBeat(enable);
    }

    public static void onLine() {
        TaskMaker.getInstance().onLine();
    }

    public static void offLine() {
        TaskMaker.getInstance().offLine();
    }

    /**
     * Each send reads the current UrlConfig, so the new addresses apply from the next request.
     */
    public static void reSetUrl(UrlConfig urlConfig) {
        TaskMaker.getInstance().reSetUrl(urlConfig);
    }

    /**
     * The params become the "ext" field: none gives "", a single value gives its string, and two
     * or more give a JSON array.
     */
    public static void reportInterval(String tag, Object... params) {
        TaskMaker.getInstance().report(tag, params, false);
    }

    public static void reportRightNow(String tag, Object... params) {
        TaskMaker.getInstance().report(tag, params, true);
    }
}
