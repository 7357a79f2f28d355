/*
 * Tracks X5 core download and install events and notifies the init listener once when a downloaded
 * core has been installed. downloadPercent only ever holds 0 or 100, because progress events are
 * just logged and any download finish sets it to 100 whatever its errorCode.
 */
package com.u2020.sdk.x5;

import com.tencent.smtt.sdk.TbsListener;
import com.u2020.sdk.x5.cache.utils.Logger;

class X5InitTbsListener implements TbsListener {
    final X5InitListener listener;
    boolean callbackNotified;
    private int downloadPercent;
    final X5Init x5Init;
    private boolean installed;
    X5InitTbsListener(X5Init x5Init, X5InitListener listener) {
        this.x5Init = x5Init;
        this.listener = listener;
        this.installed = false;
        this.downloadPercent = 0;
        this.callbackNotified = false;
    }

    @Override
    public void onDownloadFinish(int errorCode) {
        Logger.i("X5 core download onDownloadFinish errorCode = " + errorCode);
        downloadPercent = 100;
    }

    @Override
    public void onInstallFinish(int errorCode) {
        Logger.i("X5 core download onInstallFinish");

        installed = true;

        // callbackNotified is set on the first install event even when the listener is not called,
        // so an install with no earlier download finish suppresses onX5CoreInstalled from then on.
        if(!callbackNotified) {

            callbackNotified = true;
            if (downloadPercent == 100 && listener != null) {
                listener.onX5CoreInstalled();
            }
        }



    }

    @Override
    public void onDownloadProgress(int progress) {
        Logger.i("X5 core download onDownloadProgress is " + progress);
    }
}
