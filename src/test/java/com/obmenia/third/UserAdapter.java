package com.obmenia.third;

import android.app.Activity;

import com.obmenia.BeSdk;
import com.obmenia.UserExtraData;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's user plugin, found by the name PluginLoader loads (com.obmenia.third.UserAdapter).
 * It is on every test JVM's classpath, so it exists only when a test switches it on (ChannelPluginTest);
 * otherwise its constructor refuses and PluginLoader finds no plugin, as in a package without one.
 */
public class UserAdapter extends com.obmenia.UserAdapter {
    /**
     * Volatile: the test sets it on its own thread, and the plugin may be constructed on another.
     */
    public static volatile boolean enabled;
    /**
     * Shared by both plugins and never cleared here; a test that reads it should empty it first.
     */
    public static final List<String> calls = new ArrayList<>();

    public UserAdapter(Activity activity) {
        if (!enabled) {
            throw new IllegalStateException("channel plugin not switched on by this test");
        }
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }

    /** The channel's own sign-in succeeds; its token goes to the SDK server (extLogin). */
    @Override
    public void login() {
        calls.add("login");
        // Reports a successful sign-in with the channel's token.
        BeSdk.getInstance().onLoginResult("channel-token-1", true);
    }

    @Override
    public void logout() {
        calls.add("logout");
        BeSdk.getInstance().onResult(8, "channel logout");
    }

    @Override
    public void exit() {
        // Only recorded; nothing is closed.
        calls.add("exit");
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        calls.add("role " + data.getDataType() + " " + data.getRoleName());
    }
}
