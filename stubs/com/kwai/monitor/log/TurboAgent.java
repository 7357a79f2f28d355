// Stand-in for the Kwai ad-attribution SDK: reports nothing anywhere, only records each call
// (name and arguments) so it can be read back with getCalls().
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TurboAgent {
    private static final List<String> calls = new ArrayList<>();

    private static synchronized void record(String call) {
        calls.add(call);
    }

    public static synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    public static void init(TurboConfig config) {
        record("init " + config.appId + " " + config.appChannel + " " + config.appName);
    }

    public static void onAppActive() {
        record("onAppActive");
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume");
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause");
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onGameCreateRole(String roleName) {
        record("onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole " + level);
    }

    public static void onPay(double money) {
        record("onPay " + money);
    }
}
