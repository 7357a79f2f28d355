/*
 * Contract for objects receiving the main activity's lifecycle, result, permission, focus and
 * back-press events; BeSdk keeps a list of them and relays each event in registration order.
 * Implementers wanting only a few events can extend ActivityCallbackAdapter.
 * onConfigurationChanged is also fired from BeApplication.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * MainActivity生命周期回调
 */

public interface MainActivityCallback {
    public void onCreate(Activity activity, Bundle savedInstanceState);

    public void onStart(Activity activity);

    public void onPause(Activity activity);

    public void onNewIntent(Intent intent);

    public void onResume(Activity activity);

    public void onStop(Activity activity);

    public void onDestroy(Activity activity);

    public void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle savedInstanceState);

    void onRestart(Activity activity);

    void onWindowFocusChanged(boolean hasFocus);

    void onBackPressed();
}
