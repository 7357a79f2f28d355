/*
 * Lazily created singleton holding the user plugin that init loads once through PluginLoader.
 * SdkManager reads hasPlugin to choose between this plugin and its own account flow, and checks
 * isSupportMethod before calls that are optional.
 */
package com.obmenia.channel;

import android.app.Activity;

import com.obmenia.PluginLoader;
import com.obmenia.UserExtraData;
import com.obmenia.UserInterface;

/**
 * 渠道用户插件（com.obmenia.third.UserAdapter）的入口；没有插件时每个方法都不做事。
 * 插件通过 BeSdk.onLoginResult / BeSdk.onResult 回报结果。
 */
public class ThirdPartySdk {
    private static ThirdPartySdk instance;
    private UserInterface userPlugin;

    public static ThirdPartySdk getInstance() {
        if (instance == null) {
            instance = new ThirdPartySdk();
        }
        return instance;
    }

    private ThirdPartySdk() {
    }

    public void init(Activity activity) {
        // A repeated init keeps the first plugin and ignores the new activity.
        if (userPlugin == null) {
            userPlugin = (UserInterface) PluginLoader.getInstance().createPlugin(UserInterface.PLUGIN_TYPE, activity);
        }
    }

    public boolean hasPlugin() {
        return userPlugin != null;
    }

    public boolean isSupportMethod(String name) {
        // False without a plugin, so submitExtendData dereferences userPlugin only after this has
        // confirmed it exists.
        return userPlugin != null && userPlugin.isSupportMethod(name);
    }

    public void login() {
        if (userPlugin != null) {
            userPlugin.login();
        }
    }

    public void logout() {
        if (userPlugin != null) {
            userPlugin.logout();
        }
    }

    public void exit() {
        if (userPlugin != null) {
            userPlugin.exit();
        }
    }

    public void startGameCenter(String str) {
        if (userPlugin != null) {
            userPlugin.startGameCenter(str);
        }
    }

    public void submitExtendData(UserExtraData data) {
        // The plugin method is submitExtraData, spelled differently from this wrapper; a plugin
        // that does not list it never receives the data.
        if (isSupportMethod("submitExtraData")) {
            userPlugin.submitExtraData(data);
        }
    }
}
