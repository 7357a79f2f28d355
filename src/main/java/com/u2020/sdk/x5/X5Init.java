/*
 * Starts the X5 core and the WebView cache, then reports one outcome to the listener: success or
 * failure from the SDK callback, or failure from a timer if initTimeout passes first. The static
 * initialized and initFailed flags are shared by all instances. Whichever of the timer and the
 * callback sets initialized first decides the result, and the other then does nothing. Once
 * initialized is set, init only replays the stored outcome to its listener and starts nothing.
 */
package com.u2020.sdk.x5;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.u2020.sdk.x5.cache.utils.Logger;

import java.util.HashMap;

/**
 * Starts the X5 core once per process; later calls report the first call's result at once.
 */
public class X5Init {
    private long initTimeout;
    private Context context;
    /**
     * Set by the timer or the SDK callback and never cleared in this class.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean initFailed = false;

    public X5Init(X5InitBuilder builder) {
        this.context = builder.context;
        this.initTimeout = builder.initTimeout;
    }

    public void init(X5InitListener listener) {
        // On a replay, initFailed separates a timeout or engine failure from success, and
        // onInitStart is not sent again.
        if (initialized) {
            if(listener != null && initFailed) {
                listener.onInitFail();
            } else if(listener != null) {
                listener.onInitSuccess();
            }
        } else {
            if(listener != null) {
                Logger.i("x5內核初始化开始");

                listener.onInitStart();
            }

            // The fallback marks the result as failed only if the SDK callback has not already set
            // initialized; with the default builder, initTimeout is 20000.
            TimerUtil timerUtil = new TimerUtil();
            timerUtil.startTimer(new Runnable() {
                @Override
                public void run() {
                    if (!initialized) {
                        initialized = true;
                        initFailed = true;
                        if(listener != null) {
                            Logger.i("X5初始化超时,调用原生webview");
                            listener.onInitFail();
                        }
                    }
                }
            }, this.initTimeout);
            // Cache setup starts here, alongside core initialization, whatever the core load later
            // reports.
            WebViewCacheConfig.init(context);
            QbSdk.setDownloadWithoutWifi(true);
            registerTbsListener(listener);
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                // x5内核初始化完成回调
                @Override
                public void onViewInitFinished(boolean isFinish) {
                    Logger.i(" onViewInitFinished is " + isFinish + "  x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核");

                    if (!initialized) {
                        initialized = true;
                        // A false isFinish means X5 fell back to the system engine, and it is
                        // reported as onInitFail.
                        initFailed = !isFinish;

                        if (isFinish) {
                            if(listener != null) {
                                Logger.i("x5內核初始化成功");
                                listener.onInitSuccess();
                            }
                        } else {
                            if(listener != null) {
                                Logger.i("x5內核初始化不成功, x5内部自动切换到原生webview");
                                listener.onInitFail();
                            }
                        }
                    }
                }

                @Override
                public void onCoreInitFinished() {
                    Logger.i("X5 QbSdk onCoreInitFinished");
                }
            };
// x5内核初始化接口
            HashMap<String, Object> map = new HashMap<>();
            map.put("use_speedy_classloader", Boolean.TRUE);
            map.put("use_dexloader_service", Boolean.TRUE);
            QbSdk.initTbsSettings(map);
            QbSdk.initX5Environment(context.getApplicationContext(), cb);
        }
    }

    private void registerTbsListener(X5InitListener listener) {
        QbSdk.setTbsListener(new X5InitTbsListener(this, listener));
    }
}
