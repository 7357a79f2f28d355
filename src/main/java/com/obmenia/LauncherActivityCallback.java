/*
 * Receives the launcher activity's resume and new-intent events, relayed by BeSdk.
 */
package com.obmenia;

import android.app.Activity;
import android.content.Intent;

public interface LauncherActivityCallback {
    public void onResume(Activity activity);

    public void onNewIntent(Intent intent);
}
