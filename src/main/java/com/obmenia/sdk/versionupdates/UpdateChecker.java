/*
 * Asks the server's "forcedUpdate" action whether a new version exists and routes the answer:
 * descriptions "2" and "3" show VersionUpdateDialog, while "1" starts DownLoadService directly.
 * For "1", if a file named like the URL's last path segment already exists in the public download
 * directory, the dialog is also shown, as type "2". The activity from the latest check call is
 * kept in a field and used for the service start and the fragment manager.
 */
package com.obmenia.sdk.versionupdates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.service.DownLoadService;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.versionupdates.bean.VersionUpdateBean;

import java.io.File;

/**
 * 版本号检测
 */
public class UpdateChecker {
    private Activity activity;
    private File downloadDir;
    private static UpdateChecker instance;

    public static UpdateChecker getInstance(){
        if (null == instance) {
            synchronized (UpdateChecker.class) {
                if (null == instance) {
                    instance = new UpdateChecker();
                }
            }
        }
        return instance;
    }

    public void check( Activity activity){
        this.activity=activity;
        // The request is asynchronous; onNext runs later with whichever activity the latest check
        // stored.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("forcedUpdate")
                .build()
                .execute(new CallBackAdapter<VersionUpdateBean>(VersionUpdateBean.class) {
                    @Override
                    protected void onNext(final VersionUpdateBean responseBean) {
                        try {
                            // A null field makes the next calls throw; the catch below then drops
                            // the response without a dialog or download.
                            if (responseBean.getInfo() != null) {
                                if (responseBean.getInfo().getCode() == 1) {
                                    if (responseBean.getInfo().getDescription().equals("2") || responseBean.getInfo().getDescription().equals("3")) {
                                        showUpdateDialog(responseBean.getInfo());
                                    } else if (responseBean.getInfo().getDescription().equals("1")) {
                                        startDownloadService(responseBean.getInfo());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void startDownloadService(VersionUpdateBean.UpdateInfo info){
        Intent intent = new Intent(activity, DownLoadService.class);
        // The URL goes under KEY_TASK_ID and the description under KEY_TASK_TYPE, the same extras
        // VersionUpdateDialog.startDownloadService sends.
        intent.putExtra(ApkDownloader.KEY_TASK_ID, info.getUrl());
        intent.putExtra(ApkDownloader.KEY_TASK_TYPE, info.getDescription());
        // The service is started before the file check, so a dialog shown below appears while the
        // service already runs.
        activity.startService(intent);
        if (TextUtils.isEmpty(info.getUrl())) return;
        String fileName = null;
        try {
            // For "a/b/game.apk" this yields "game.apk"; an empty result stops the method.
            fileName = info.getUrl().substring(info.getUrl().lastIndexOf("/") + 1, info.getUrl().length());//截取下载地址 用做文件名称
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(fileName)) return;
        // Only the public directory is searched here, not the app-specific one ApkDownloader may
        // use.
        downloadDir = Environment.getExternalStoragePublicDirectory(ApkDownloader.DOWNLOAD_DIR);
        if (downloadDir == null) return;
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        File[] childFiles = downloadDir.listFiles();//遍历文件夹
        if (childFiles != null) {
            for (int i = 0; i < childFiles.length; i++) {
                String name = childFiles[i].getName();
                if (fileName.equals(name)) {//已经存在  则显示提示对话框
                    // Switching to "2" makes the dialog non-forced, so its close button stays
                    // visible.
                    info.setDescription("2");
                    showUpdateDialog(info);
                    return;
                }
            }
        }
    }

    /**
     * Passes the md5 field under KEY_DOWNLOAD_TYPE, and the dialog compares that value with "1" to
     * choose the browser path.
     */
    private void showUpdateDialog(VersionUpdateBean.UpdateInfo info) {
        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString(VersionUpdateDialog.KEY_UPDATE_TIP, info.getName());
        bundle.putString(VersionUpdateDialog.KEY_DOWNLOAD_PATH, info.getUrl());
        bundle.putString(VersionUpdateDialog.KEY_UPDATE_TYPE, info.getDescription());
        bundle.putString(VersionUpdateDialog.KEY_DOWNLOAD_TYPE, info.getMd5());
        versionUpdateDialog.setArguments(bundle);
        // Uses the platform fragment manager of the stored activity.
        versionUpdateDialog.show(activity.getFragmentManager(), "versionUpdateDialog");
    }
}
