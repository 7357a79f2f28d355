/*
 * Downloads an APK through the system DownloadManager, keeping the task id and a per-file success
 * flag in shared preferences, and installs the file once the completion broadcast reports success.
 * startDownload must run first: it stores the application context, listener and type, picks the
 * target directory, then installs an already finished file, refuses while the stored task is still
 * pending, running or paused, enqueues a new request, or hands the URL to a browser when the
 * downloads provider is disabled. The completion receiver calls checkDownloadStatus, which marks
 * success, installs, unregisters and notifies the listener. queryUpdateFile reads progress for the
 * same stored task id, and one lazily created shared instance keeps these fields between callers.
 */
package com.obmenia.sdk.versionupdates;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.PermissionUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.versionupdates.bean.UpdateFile;
import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 下载apk文件
 */
public class ApkDownloader {
    /**
     * Preference key for the last enqueued DownloadManager id; callers also use this key for the
     * URL extra of the service intent.
     */
    public static final String KEY_TASK_ID = "downloadTaskId";
    public static final String KEY_TASK_TYPE = "downloadTaskType";
    /**
     * Relative directory passed to getExternalStoragePublicDirectory when useAppFilesDir is false.
     */
    public static final String DOWNLOAD_DIR = "/BeDownload/";

    private String fileName;
    private DownloadManager downloadManager;
    /**
     * Loaded from preferences in startDownload and replaced by the id enqueue returns; the
     * receiver and queryUpdateFile both query by it.
     */
    private long taskId;
    private Context context;
    /**
     * Set only in startDownload; installApk checks only that it is non-empty and builds the real
     * file path itself.
     */
    private String localPath;

    /**
     * Lets unregisterReceiver skip the call when nothing is registered, since
     * Context.unregisterReceiver throws IllegalArgumentException for an unknown receiver.
     */
    private boolean receiverRegistered = false;

    // 下载目录
    private File downloadDir;

    /**
     * Set from startDownload's downType; the value "1" makes installApk return without installing.
     */
    private String downloadType;

    /**
     * Receives every ACTION_DOWNLOAD_COMPLETE broadcast, not only this task's; checkDownloadStatus
     * narrows it by querying taskId.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            checkDownloadStatus();
        }
    };

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly constructed
     * object.
     */
    private volatile static ApkDownloader instance;

    /**
     * onFailed is called only when the stored task is still pending, running or paused; every
     * other early exit, a reused file and a finished or failed download call onComplete.
     */
    public interface DownloadListener {
        void onComplete();

        void onFailed();
    }

    private DownloadListener listener;

    /**
     * The second null test inside the lock stops two threads that both passed the first test from
     * each creating an instance.
     */
    public static ApkDownloader getInstance() {
        if (null == instance) {
            synchronized (ApkDownloader.class) {
                if (null == instance) {
                    instance = new ApkDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: the context is stored first because useAppFilesDir and the preference calls
     * need it, and the listener is stored before any early exit that calls it.
     */
    public void startDownload(Context context, String url, String downType, DownloadListener listener) {
        // The receiver outlives the service that starts the download.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.downloadType = downType;

        if (TextUtils.isEmpty(url)) {
            listener.onComplete();
            return;
        }
        try {
            // For "a/b/game.apk" this gives "game.apk"; a URL ending in "/" gives "" and returns
            // early below, and a URL without "/" gives the whole URL, since lastIndexOf returns
            // -1.
            fileName = url.substring(url.lastIndexOf("/") + 1, url.length());//截取下载地址 用做文件名称
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(fileName)) {
            listener.onComplete();
            return;
        }
        //文件跟路径
        if (useAppFilesDir()) {
            // The app-specific directory needs no storage permission; the public directory is used
            // only when useAppFilesDir is false.
            downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else {
            downloadDir = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR);
        }

        // getExternalFilesDir returns null when shared storage is unavailable; the listener is
        // then told onComplete and nothing is downloaded.
        if (downloadDir == null) {
            listener.onComplete();
            return;
        }
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        //下载id
        taskId = (long) SPUtils.get(this.context, KEY_TASK_ID, new Long(0));
        //下载文件地址
        localPath = downloadDir.getPath() + fileName;

        // The flag key joins name and task id, e.g. "game.apk" with task 42 gives "game.apk42", so
        // a same-named file from another task does not count as finished.
        boolean downloadState = (boolean) SPUtils.get(this.context, fileName + taskId, false);
        //如果文件已经下载完毕  并提示安装
        File[] childFiles = downloadDir.listFiles();//遍历文件夹
        // Only an exactly matching name together with a true flag skips the download; a leftover
        // file without the flag falls through to a new download.
        if (childFiles != null) {
            for (int i = 0; i < childFiles.length; i++) {
                String name = childFiles[i].getName();
                if (fileName.equals(name) && downloadState) {//已经存在 并且下载状态正常
                    //直接安装...
                    installApk();
                    listener.onComplete();
                    return;
                }
            }
        }

        try {
            // Registered before the provider check, so the receiver is also registered when the
            // browser branch is taken.
            registerCompleteReceiver();
            // Reads the enabled state of the system downloads provider; if it is disabled in any
            // of the three ways, DownloadManager cannot be used and the else branch opens the URL
            // instead. A missing package throws and is caught below.
            int providerStatus = this.context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (providerStatus != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && providerStatus != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER && providerStatus != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                if (downloadManager == null) {
                    downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
                }
                DownloadManager.Query query = new DownloadManager.Query();
                // A stored id with no matching row gives an empty cursor, and a new download is
                // enqueued.
                query.setFilterById(taskId);
                // 查询下载状态
                Log.i("downloadTask:" + taskId);
                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) { //cursor不为空
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // A live earlier task is not duplicated: the user gets a toast and the
                    // listener onFailed.
                    if ((DownloadManager.STATUS_PENDING == status) || (DownloadManager.STATUS_RUNNING == status) || (DownloadManager.STATUS_PAUSED == status)) {
                        cursor.close();
                        listener.onFailed();
                        ToastUtils.toastShow(this.context, "后台正在下载中，无需重复下载");
                        return;
                    }
                }
                cursor.close();
                DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
                // 在下载管理界面可见
                down.setVisibleInDownloadsUi(true);
                down.setMimeType("application/vnd.android.package-archive");
                // setNotificationVisibility needs API 11 or later; this mode shows the
                // notification while running and after completion.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }

                Uri localUri =null;
                // Repeats the directory choice above, so the file lands where the existence check
                // and installApk look for it.
                if (useAppFilesDir()) {
                    localUri = Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName));
                } else {
                    localUri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR), fileName));
                }

                down.setDestinationUri(localUri);
                // Saving the new id lets a later startDownload find this task and detect that it
                // is still running.
                taskId = downloadManager.enqueue(down);
                //更新保存的task_id
                SPUtils.put(this.context, KEY_TASK_ID, taskId);
            } else {
                // No listener call happens on this branch; the download is left to whichever app
                // handles the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                this.context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception here is only logged, and the listener is not called.
            Log.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before startDownload has set the context.
     */
    private void registerCompleteReceiver() {
        if (context == null) return;
        receiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(completeReceiver, intentFilter);
    }

    /**
     * Acts only on terminal states; paused, pending and running are just logged and the receiver
     * stays registered.
     */
    private void checkDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(taskId);
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.i("STATUS_PAUSED");
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.i("STATUS_PENDING");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.i("STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Sets the flag startDownload reads, so a later call installs the existing
                    // file instead of downloading again.
                    SPUtils.put(this.context, fileName + taskId, true);
                    Log.i("STATUS_SUCCESSFUL");
                    File savedFile = null;
                    // A file saved under the name without ".apk" (e.g. "game" for "game.apk") is
                    // renamed to the full name in the public directory.
                    if (fileName.contains(".apk")) {
                        String nameWithoutExtension = fileName.substring(0, fileName.length() - 4);
                        //直接安装...
                        if (useAppFilesDir()) {
                            savedFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), nameWithoutExtension);
                        } else {
                            savedFile = new File(Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR), nameWithoutExtension);
                        }
                        if (savedFile.exists()) {
                            savedFile.renameTo(new File(Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR), fileName));
                        }
                    }
                    // The receiver is unregistered only on success; after a failure it stays
                    // registered for later broadcasts.
                    installApk();
                    unregisterReceiver();
                    if (listener != null) {
                        listener.onComplete();
                    }
                    break;
                // A failed download also reports onComplete, after the toast.
                case DownloadManager.STATUS_FAILED:
                    ToastUtils.toastShow(context, "下载失败");
                    if (listener != null) {
                        listener.onComplete();
                    }
                    break;
            }
        }
        // Closes the cursor on every path, including an empty result.
        if (c != null) {
            c.close();
        }
    }

    /**
     * 反注册接收器
     */
    public void unregisterReceiver() {
        // Clearing the flag makes repeated calls do nothing.
        if (context != null) {
            if (receiverRegistered) {
                context.unregisterReceiver(completeReceiver);
                receiverRegistered = false;
            }
        }

    }

    /**
     * The service is going away; a running download keeps its completion receiver, which installs and unregisters.
     */
    public void release() {
        // The null checks in checkDownloadStatus then skip the callback.
        listener = null;
    }

    /**
     * 安装app
     */
    public void installApk() {
        try {
            // No toast and no event are posted for type "1".
            if (!TextUtils.isEmpty(downloadType) && downloadType.equals("1")) {
                return;
            }
            // Empty when called before any startDownload, e.g. from the dialog's button; the user
            // then sees the missing-file toast.
            if (TextUtils.isEmpty(localPath)) {
                ToastUtils.toastShow(context, "APP安装文件不存在或已损坏");
                return;
            }
            File apkFile;
            // Same directory choice as startDownload, matching where DownloadManager wrote the
            // file.
            if (useAppFilesDir()) {
                apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            } else {
                apkFile = new File(Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR), fileName);
            }
            if (!apkFile.exists()) {
                ToastUtils.toastShow(context, "APP安装文件不存在或已损坏");
                return;
            }
            CommonUtils.install(apkFile, context);
            // Posts a 100% success event; DownLoadDialog reacts by hiding its progress and showing
            // the confirm button.
            EventBus.getDefault().post(new UpdateFile("", 100, DownloadManager.STATUS_SUCCESSFUL));
        } catch (Exception e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 下载百分比
     */
    public UpdateFile queryUpdateFile() {
        // Returns null when no row matches the stored task, or when a column lookup throws
        // IllegalArgumentException.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(taskId);
        UpdateFile updateFile = null;
        try {
            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            Cursor c = downloadManager.query(query);
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            final int downloadedIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long max = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long progress = c.getLong(downloadedIndex);
            // The total is -1 until it is known.
            int percent = max > 0 ? (int) ((progress * 100) / max) : 0;
            // The row's status column is not read here; the flag is always RUNNING, and
            // installApk's event signals completion.
            updateFile = new UpdateFile("", percent, DownloadManager.STATUS_RUNNING, progress, max);
            c.close();
            Log.i("getDownloadPercent: ======>" + percent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("getDownloadPercentPojo:" + e.getMessage());
        }
        return updateFile;
    }

    /**
     * True above Q, when the app targets Q or later, or without storage permission; it reads the
     * context, so startDownload must have run.
     */
    private boolean useAppFilesDir() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q || PermissionUtils.lacksStoragePermissions(context);
    }
}
