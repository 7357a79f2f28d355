/*
 * Singleton that passes init to the channel's ThirdPartySdk and then to ChannelPay.
 */
package com.obmenia.thirdparty;

import android.app.Activity;

import com.obmenia.channel.ChannelPay;

/**
 * 启动时初始化渠道的用户和支付插件；重复调用不会重复创建。
 */
public class ThirdPartySdk {
    private static ThirdPartySdk instance;

    public static ThirdPartySdk getInstance() {
        if (instance == null) {
            instance = new ThirdPartySdk();
        }
        return instance;
    }

    private ThirdPartySdk() {
    }

    public void init(Activity activity) {
        // Fully qualified because that class shares this one's simple name.
        com.obmenia.channel.ThirdPartySdk.getInstance().init(activity);
        ChannelPay.getInstance().init(activity);
    }
}
