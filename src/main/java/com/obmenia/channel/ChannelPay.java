/*
 * Lazily created singleton that holds the pay plugin PluginLoader builds and passes pay requests
 * to it. init must run before pay; while no plugin exists, pay answers with code 11 through BeSdk
 * instead.
 */
package com.obmenia.channel;

import android.app.Activity;

import com.obmenia.BeSdk;
import com.obmenia.PayInterface;
import com.obmenia.PayParams;
import com.obmenia.PluginLoader;

/**
 * 渠道支付插件（com.obmenia.third.PayAdapter）的入口；插件通过 BeSdk.onResult 回报 10/11/33。
 */
public class ChannelPay {
    private static ChannelPay instance;
    private PayInterface payPlugin;

    public static ChannelPay getInstance() {
        if (instance == null) {
            instance = new ChannelPay();
        }
        return instance;
    }

    private ChannelPay() {
    }

    public void init(Activity activity) {
        // A later init keeps the first plugin, so the activity it was built with is not replaced.
        if (payPlugin == null) {
            payPlugin = (PayInterface) PluginLoader.getInstance().createPlugin(PayInterface.PLUGIN_TYPE, activity);
        }
    }

    public void pay(PayParams params) {
        if (payPlugin == null) {
            BeSdk.getInstance().onResult(11, "no channel pay");
            return;
        }
        payPlugin.pay(params);
    }
}
