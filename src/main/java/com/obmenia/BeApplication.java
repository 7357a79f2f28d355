/*
 * Application subclass that forwards process-level events to the BeSdk singleton, each after the
 * framework super call. Android calls attachBaseContext before onCreate, so BeSdk loads its config
 * and initializes logging before onAppCreate runs its other setup.
 */
package com.obmenia;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.obmenia.sdk.log.Log;

public class BeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("application onAppCreate");
        BeSdk.getInstance().onAppCreate(BeApplication.this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i("application attachBaseContext");
        BeSdk.getInstance().onAppAttachBaseContext(BeApplication.this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BeSdk.getInstance().onConfigurationChanged(newConfig);
    }
}
