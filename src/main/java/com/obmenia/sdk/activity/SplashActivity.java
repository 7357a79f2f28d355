/*
 * A splash screen shows its layout and first runs ProtocolGuideline.show. When that calls back, it
 * waits 2000 ms on the SDK main-thread handler, then starts the host's entry activity by class
 * name with no transition and finishes itself.
 */
package com.obmenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmenia.BeSdk;
import com.obmenia.sdk.permission.ProtocolGuideline;

/**
 * 启动界面
 */
public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name in the app's own package at runtime, so a missing
        // resource yields id 0.
        setContentView(getResources().getIdentifier("buer_splash", "layout", getPackageName()));
        ProtocolGuideline.show(this, new Runnable() {
            @Override
            public void run() {
                BeSdk.getInstance()
                        .getMainThreadHandler()
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchMainActivity();
                            }
                        }, 2000);
            }
        });
    }

    private void launchMainActivity() {
        try {
            // 按类名启动宿主的入口 Activity
            Class clazz = Class.forName("{Splash_Activity}");
            startActivity(new Intent(SplashActivity.this,clazz));
            // Passing 0, 0 removes the enter and exit animations between the splash and the entry
            // activity.
            overridePendingTransition(0, 0);
            finish();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
