/*
 * Sends crash reports to the crash URL and reads or deletes the crash_log.ini file that
 * CrashHandler writes when an upload fails. Both upload methods post the same three parameters:
 * content, error_time and type. One blocks and returns the reply, and the other hands the reply to
 * a callback. The private Paths class repeats CrashHandler's storage rule so that reading and
 * deleting find the file it saved.
 */
package com.obmenia.sdk.utils.crash;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.PermissionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class CrashLog {
    public static final int REPORT_TYPE_SYNC = 1;
    public static final int REPORT_TYPE_ASYNC = 2;
    private static CrashLog instance;

    public static CrashLog getInstance() {
        return instance;
    }

    public void onInit(Application application) {
    }

    /**
     * Blocks until the server replies and returns its text; CrashHandler treats a null or empty
     * result as a failed upload. error_time is the moment of sending, not the stored crash time.
     */
    public static String reportSync(int type, String content) {
        String url = BaseService.getURL_CRASH();
        return HttpUtils.getInstance().post().url(url).addParams("content", content).addParams("error_time", "" + System.currentTimeMillis()).addParams("type", String.valueOf(type)).build().executeSync();
    }

    /**
     * Sends the same request as reportSync, but the result reaches callback instead of being
     * returned.
     */
    public static void reportAsync(int type, String content, Callback callback) {
        String url = BaseService.getURL_CRASH();
        HttpUtils.getInstance().post().url(url).addParams("content", content).addParams("error_time", "" + System.currentTimeMillis()).addParams("type", String.valueOf(type)).build().execute(callback);
    }

    public void onLogSaved(String content) {
    }

    /**
     * Returns null when external storage is not mounted, the folder or file is missing, or reading
     * fails; a missing folder is created before returning null. Each line is re-joined with "\n",
     * so a two-line file "a", "b" yields "a\nb\n".
     */
    public static String readCrashLog(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Paths paths = (new Paths(context)).resolve();
            File logDir = paths.getLogDir();
            File logFile = paths.getLogFile();
            if (!logDir.exists()) {
                logDir.mkdirs();
                return null;
            } else if (!logFile.exists()) {
                return null;
            } else {
                String content;
                try (BufferedReader bfr = new BufferedReader(new FileReader(logFile))) {
                    String line = "";
                    StringBuilder total = new StringBuilder();

                    while((line = bfr.readLine()) != null) {
                        total.append(line).append("\n");
                    }

                    content = total.toString();
                } catch (Exception e) {
                    return null;
                }

                return content;
            }
        } else {
            return null;
        }
    }

    /**
     * Only the file is removed and the folder stays; nothing happens when storage is unmounted or
     * the folder is absent.
     */
    public static void deleteCrashLog(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Paths paths = (new Paths(context)).resolve();
            File logDir = paths.getLogDir();
            File logFile = paths.getLogFile();
            if (!logDir.exists()) {
                return;
            }

            if (logFile.exists()) {
                logFile.delete();
            }

        }
    }

    public void onLogDeleted() {
    }

    /**
     * Holds the result of resolve; both getters return null until resolve has run.
     */
    private static class Paths {
        private File logFile;
        private File logDir;
        private Context context;

        Paths(Context context) {
            this.context = context;
        }

        File getLogDir() {
            return this.logDir;
        }

        File getLogFile() {
            return this.logFile;
        }

        // legacy shared storage when still allowed, otherwise the app's own documents folder
        public Paths resolve() {
            // When these conditions hold but storage permission is missing, control falls through
            // to the documents folder, as in CrashHandler.saveCrashLog.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && this.context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q) {
                if (!PermissionUtils.lacksStoragePermissions(context)) {
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getPackageName();
                    this.logDir = new File(dir);
                    this.logFile = new File(dir + "/crash_log.ini");
                    return this;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.logDir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            } else {
                this.logDir = this.context.getFilesDir();
            }

            this.logFile = new File(this.logDir.getPath() + "/crash_log.ini");
            return this;
        }
    }
}
