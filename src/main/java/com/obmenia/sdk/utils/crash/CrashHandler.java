/*
 * Installs itself as the process-wide uncaught-exception handler and turns each crash into a text
 * report of the package version, the Build fields and the full stack trace. handleException
 * records the crash time and fills the shared deviceInfo map. It then uploads the report through
 * CrashLog.reportSync on a separate thread while the crashing thread waits. If the upload returns
 * an empty result, times out or throws, the report goes to crash_log.ini instead. The folder is
 * chosen by the same rule CrashLog.Paths uses to read and delete that file. init must run before
 * any crash, because every step needs the stored context.
 */
package com.obmenia.sdk.utils.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.obmenia.sdk.utils.PermissionUtils;
import com.obmenia.sdk.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    /**
     * Handler that was installed before init; uncaughtException passes each crash on to it after
     * the report is handled.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private static CrashHandler instance = new CrashHandler();
    /**
     * Shared by all calls: collectDeviceInfo adds to it and never clears it, so a later value
     * replaces an earlier one under the same key.
     */
    private static Map<String, String> deviceInfo = new HashMap();
    /**
     * Dash-separated timestamp placed in the header of every report built by buildReport.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Call once with a long-lived context; a second call would capture this handler as the default,
     * which uncaughtException then skips.
     */
    public void init(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The report is written first; the previous handler then ends the process as it would
        // without this hook.
        this.handleException(e);
        if (this.defaultHandler != null && this.defaultHandler != this) {
            this.defaultHandler.uncaughtException(t, e);
        }

    }

    /**
     * Returns false only for a null throwable and true otherwise, whether the report was uploaded
     * or saved; uncaughtException ignores the result.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        } else {
            final long error_time = System.currentTimeMillis();
            // The crash time is stored under ERRORLOGTIME before anything else, so it is kept even
            // if a later step throws.
            SPUtils.put(this.context, "ERRORLOGTIME", "" + error_time);
            collectDeviceInfo(this.context);
            final String report = buildReport(deviceInfo, ex);
            // The upload runs on its own thread so that this thread can limit how long it waits;
            // the value 2 is sent as the report type.
            FutureTask task = new FutureTask(new Callable() {
                public Object call() {
                    return this.reportCrash();
                }

                public String reportCrash() {
                    return CrashLog.reportSync(2, report);
                }
            });
            (new Thread(task)).start();

            try {
                int time = 0;

                // wait roughly three seconds for the upload before falling back to a local log
                while(!task.isDone()) {
                    Thread.sleep(500L);
                    time += 500;
                    // time passes 3000 only after the seventh sleep, at 3500 ms, so this loop
                    // waits about 3.5 seconds at most.
                    if (time > 3000) {
                        break;
                    }
                }

                // If the task is still running, get waits up to three more seconds and then throws
                // TimeoutException into the catch below, so the worst case waits about 6.5 seconds
                // in all.
                String ret = (String)task.get(3L, TimeUnit.SECONDS);
                // A null or empty server reply counts as a failed upload, and the report is kept
                // on disk.
                if (TextUtils.isEmpty(ret)) {
                    this.saveCrashLog(buildReport(deviceInfo, ex));
                }
            } catch (Exception exception) {
                // A timeout, an interrupted sleep or an exception thrown by the upload all take
                // this local-file path.
                this.saveCrashLog(buildReport(deviceInfo, ex));
            }

            return true;
        }
    }

    /**
     * Writes the header line first, then one key=value line per map entry in HashMap iteration
     * order, then the throwable's stack trace followed by each cause in its chain printed on its
     * own. A null exception yields only the header and the device lines.
     */
    public static String buildReport(Map<String, String> deviceInfo, Throwable exception) {
        StringBuffer sb = new StringBuffer();
        String date = dateFormat.format(new Date());
        sb.append("ErrorTime(1.0.4)-" + "(" + date + "):");
        Iterator it = deviceInfo.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry)it.next();
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        if (exception != null) {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            exception.printStackTrace(printWriter);

            for(Throwable cause = exception.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(printWriter);
            }

            printWriter.close();
            sb.append(writer.toString());
        }

        return sb.toString();
    }

    /**
     * Adds versionName and versionCode from the package, and each readable static field of Build
     * keyed by its field name, into the shared map, then returns that same map.
     */
    public static Map<String, String> collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException notFound) {
        }

        Field[] fields = Build.class.getDeclaredFields();
        int count = fields.length;

        for(int i = 0; i < count; ++i) {
            Field field = fields[i];

            try {
                field.setAccessible(true);
                // Static fields are read with a null receiver; a field whose value is null throws
                // on toString and is skipped by the catch, as is any field that cannot be read.
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception ignored) {
            }
        }

        return deviceInfo;
    }

    /**
     * Writes nothing when external storage is not mounted. The shared folder named after the
     * package is used only when the device runs Q or older, the app targets below Q and storage
     * permission is granted; any other case uses the app's documents folder.
     */
    public void saveCrashLog(String content) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && this.context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q && !PermissionUtils.lacksStoragePermissions(context)) {
                this.saveToExternalStorage(content, "crash_log.ini");
            } else {
                this.saveToDocuments(content, "crash_log.ini");
            }
        }

    }

    private void saveToDocuments(String content, String fileName) {
        File logDir = null;
        // Below KitKat the app's internal files directory takes the place of the documents folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            logDir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            logDir = this.context.getFilesDir();
        }

        File logFile = new File(logDir.getPath() + "/" + fileName);
        this.writeFile(content, logDir, logFile);
    }

    private void saveToExternalStorage(String content, String fileName) {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getPackageName();
        File logDir = new File(dir);
        File logFile = new File(dir + "/" + fileName);
        this.writeFile(content, logDir, logFile);
    }

    /**
     * The stream opens without append, so each save replaces the previous log and only the latest
     * crash is kept; createNewFile does nothing if the file exists. Errors are printed and
     * swallowed.
     */
    private void writeFile(String content, File logDir, File logFile) {
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        try {
            logFile.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(logFile)) {
                fileOutputStream.write(content.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
