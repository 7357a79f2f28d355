/*
 * Gates a startup action behind a one-time agreement. show runs the Runnable at once when the
 * GUIDELINE flag is already stored or no agreement URL is configured. Otherwise it shows
 * ProtocolDialog, and only agreeing stores the flag and runs the Runnable; refusing ends the
 * process, so the Runnable never runs.
 */
package com.obmenia.sdk.permission;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.utils.ClassInvokeUtils;
import com.obmenia.sdk.utils.SPUtils;

@Keep
public class ProtocolGuideline {
    @Keep
    public static void show(Activity activity, Runnable runnable) {

        // The flag defaults to false, so a first launch falls through to the dialog.
        Boolean isGuideline = (Boolean) SPUtils.get(activity, "GUIDELINE", false);
        if (isGuideline) {
            runnable.run();
            return;
        }
        SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
        if (sdkParams != null) {

            String url = sdkParams.getString("BUER_PROTOCOL_GUIDELINE");
            if (!TextUtils.isEmpty(url)) {
                ProtocolDialog protocolDialog = ProtocolDialog.getInstance().setGuideline(url);
                protocolDialog.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        protocolDialog.dismiss();
                        ClassInvokeUtils.resumeCocos2dx(activity);
                        ClassInvokeUtils.resumeUnityPlayer(activity);
                        // The flag is stored before the Runnable runs, so even if the Runnable
                        // throws, the dialog is skipped on the next launch.
                        SPUtils.put(activity, "GUIDELINE", true);
                        runnable.run();
                    }
                });
                protocolDialog.show(activity.getFragmentManager(), "ProtocolGuideline");
                return;
            }
        }
        // Reached with no SDK params or an empty URL: the app proceeds without asking and without
        // storing the flag, so the check repeats on every launch.
        runnable.run();
    }
}
