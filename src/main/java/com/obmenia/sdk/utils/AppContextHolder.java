/*
 * Holds one static context given to setContext; getContext returns null until that call.
 */
package com.obmenia.sdk.utils;

import android.content.Context;

/**
 * 保存 Application 上下文，供拿不到 Activity 的地方使用。
 */
public class AppContextHolder {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
