/*
 * Singleton that reads the app's manifest meta-data and a properties file, and builds the user or
 * pay adapter by reflection from fixed class names. Each adapter is built through a constructor
 * that takes one Activity. Failures are printed and give an empty Bundle or null instead of an
 * exception.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射生成插件对象的工具类.
 */
public class PluginLoader {
    private static PluginLoader instance = null;

    private Map<Integer, String> typeNames = new HashMap<Integer, String>();

    private PluginLoader() {

    }


    /**
     * Creates the single loader lazily on the first call; later calls return the same object.
     */
    public static PluginLoader getInstance() {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    /**
     * 取AndroidManifest.xml中的meta data.
     */
    public Bundle getMetaData(Context ctx) {

        // GET_META_DATA is needed for metaData to be filled. A missing package or absent meta-data
        // gives an empty Bundle, so callers never receive null.
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new Bundle();
    }

    /**
     * 取be_developer_config.properties中的配置.
     */
    public SDKParams loadConfig(Context context) {
        // Reads the named properties file through ConfigReader; SDKParams copies each entry, and a
        // null map gives empty params.
        Map<String, String> configs = ConfigReader.readProperties(context, "be_developer_config.properties");
        return new SDKParams(configs);
    }


    /**
     * Same as the two-argument version, except the Activity comes from
     * BeSdk.getInstance().getActivity() at call time.
     */
    @Deprecated
    public Object createPlugin(int type) {
        Class<?> pluginClass = null;
        // Only types 1 (user) and 2 (pay) are mapped; any other type leaves pluginClass null, the
        // constructor lookup throws, and null is returned.
        switch (type) {
            case UserInterface.PLUGIN_TYPE:
                try {
                    pluginClass = Class.forName("com.obmenia.third.UserAdapter");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
                break;
            case PayInterface.PLUGIN_TYPE:
                try {
                    pluginClass = Class.forName("com.obmenia.third.PayAdapter");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
                break;
        }
        try {
            // Needs a declared constructor with exactly one Activity parameter; a missing
            // constructor or an exception inside it is caught and gives null.
            Constructor constructor = pluginClass.getDeclaredConstructor(Activity.class);
            return constructor.newInstance(BeSdk.getInstance().getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Only types 1 and 2 are mapped, so ShareInterface's type 4 or any other value leads to null.
     * The caller's activity is passed to the adapter's constructor.
     */
    public Object createPlugin(int type, Activity activity) {
        Class<?> pluginClass = null;
        switch (type) {
            case UserInterface.PLUGIN_TYPE:
                try {
                    pluginClass = Class.forName("com.obmenia.third.UserAdapter");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
                break;
            case PayInterface.PLUGIN_TYPE:
                try {
                    pluginClass = Class.forName("com.obmenia.third.PayAdapter");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
                break;
        }
        try {
            Constructor constructor = pluginClass.getDeclaredConstructor(Activity.class);
            return constructor.newInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
