/*
 * Gates this module's info logging on one static flag; the most recent call to init or setEnabled
 * decides it.
 */
package com.obmenia.reporter.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.obmenia.sdk.log.Log;

/**
 * 上报模块的日志；debuggable 的应用或 ReportAssemble 打开 debug 时输出。
 */
public class Logger {
    private static final String TAG = "Reporter";
    /**
     * Output stays on until init or setEnabled changes it.
     */
    private static boolean enabled = true;

    public static void init(Application app) {
        enabled = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }
}
