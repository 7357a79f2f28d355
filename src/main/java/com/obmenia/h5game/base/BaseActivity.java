package com.obmenia.h5game.base;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.smtt.sdk.CookieSyncManager;

/**
 * Base of the game shell's activities. Lifecycle is not forwarded to the SDK here: MainActivity
 * does that itself.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the application context, so every screen passes the same context whichever activity
        // is created first.
        super.onCreate(savedInstanceState);
        // H5X5CacheWebVew.onDestroy needs CookieSyncManager.getInstance(); MainActivity can be
        // restored without the splash, so it is created here for every screen.
        CookieSyncManager.createInstance(getApplicationContext());
    }
}
