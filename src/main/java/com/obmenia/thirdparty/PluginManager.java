/*
 * Lazily built singleton that, on initPlugins, tries to create up to four optional adapter classes
 * by name and keeps each under its plugin type. Each is built through its Activity constructor
 * with the SDK's current activity. An absent class is skipped silently.
 */
package com.obmenia.thirdparty;

import android.app.Activity;

import com.obmenia.AnalyticsInterface;
import com.obmenia.BeSdk;
import com.obmenia.DownloadInterface;
import com.obmenia.Plugin;
import com.obmenia.PushInterface;
import com.obmenia.ShareInterface;
import com.obmenia.sdk.log.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建渠道包放入的可选插件（推送、分享、统计、下载），按 com.obmenia.third.* 类名查找，
 * 插件类需要一个参数为 Activity 的构造方法；没有的插件跳过。
 */
public class PluginManager {
    private static PluginManager instance;
    private final Map<Integer, Plugin> plugins = new HashMap<>();

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    private PluginManager() {
    }

    public void initPlugins() {
        load(PushInterface.PLUGIN_TYPE, "com.obmenia.third.PushAdapter");
        load(ShareInterface.PLUGIN_TYPE, "com.obmenia.third.ShareAdapter");
        load(AnalyticsInterface.PLUGIN_TYPE, "com.obmenia.third.AnalyticsAdapter");
        load(DownloadInterface.PLUGIN_TYPE, "com.obmenia.third.DownloadAdapter");
    }

    private void load(int type, String className) {
        // A type that is already loaded is kept, so calling initPlugins again creates no second
        // instance.
        if (plugins.containsKey(type)) {
            return;
        }
        try {
            Class<?> clazz = Class.forName(className);
            plugins.put(type, (Plugin) clazz.getDeclaredConstructor(Activity.class).newInstance(BeSdk.getInstance().getActivity()));
        } catch (ClassNotFoundException e) {
            // the channel package has no plugin of this type
        } catch (Exception e) {
            // Other failures, such as no Activity constructor or a class that isn't a Plugin, are
            // logged and leave that type unloaded.
            Log.e("create plugin " + className + " failed: " + e.getMessage());
        }
    }
}
