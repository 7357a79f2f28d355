/*
 * Runs an APK download inside a started service and relays its progress. Each start command
 * registers a ProgressObserver on the system downloads content URI, reads the task id and type
 * from the intent, and passes them to the ApkDownloader singleton. Observer changes reach the
 * main-thread handler, which queries the current UpdateFile and posts it on the default EventBus.
 * The download ends with the downloader's completion callback or with a code of 100; either way
 * the observer is unregistered and the service stops itself. onDestroy also releases the
 * downloader.
 */
package com.obmenia.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.obmenia.sdk.versionupdates.ApkDownloader;
import com.obmenia.sdk.versionupdates.ProgressObserver;
import com.obmenia.sdk.versionupdates.bean.UpdateFile;
import de.greenrobot.event.EventBus;

public class DownLoadService extends Service {
    /**
     * Non-null only between registerObserver and unregisterObserver; the null checks guard
     * callbacks that arrive after the download has finished.
     */
    private ProgressObserver observer;

    private String downloadUrl;
    private String taskType;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if(intent != null) {
            registerObserver();
            // The task id extra is stored as the download URL and passed to startDownload with the
            // task type.
            downloadUrl = intent.getStringExtra(ApkDownloader.KEY_TASK_ID);
            taskType = intent.getStringExtra(ApkDownloader.KEY_TASK_TYPE);
            ApkDownloader.getInstance().startDownload(this,downloadUrl,taskType,new ApkDownloader.DownloadListener() {
                @Override
                public void onComplete() {
                    finishDownload();
                }

                @Override
                public void onFailed() {
                    if (observer != null) {
                        observer.notifyFailed();
                    }
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Can run twice for one download, once from onComplete and once from a code of 100. The second
     * call finds observer null, so nothing is notified again, though stopSelf is called again.
     */
    private void finishDownload() {
        if(observer != null) {
            observer.notifyComplete();
        }
        unregisterObserver();
        stopSelf();
    }

    /**
     * 取消监听
     */
    private void unregisterObserver() {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * 注册监听
     */
    private void registerObserver() {
        // Each start command replaces the observer field, so an observer from an earlier start is
        // unregistered first.
        unregisterObserver();
        observer = new ProgressObserver(handler);
        if (observer != null) {
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, observer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterObserver();
        ApkDownloader.getInstance().release();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Handler handler = new Handler(
            Looper.getMainLooper() //使用主线程Looper
    ) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ProgressObserver.MSG_PROGRESS) {
                UpdateFile file = ApkDownloader.getInstance().queryUpdateFile();
                if (file != null) {
                    EventBus.getDefault().post(file);
                    // A code of 100 finishes the download here, without waiting for the
                    // downloader's onComplete.
                    if(file.getCode() == 100) {
                        finishDownload();
                    }
                }
            }
        }
    };

}
