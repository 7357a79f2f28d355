/*
 * Wraps android.util.Log so each message is prefixed with the calling method, file and line, and
 * every call does nothing while logging is off. Logging starts on, and init replaces that setting
 * with what the Log.ini asset says. Each public method checks the flag, records the caller from a
 * fresh stack trace into shared static fields, then formats the message from those fields, so the
 * record step must come before the format step.
 */
package com.obmenia.sdk.log;

import android.app.Application;
import android.text.TextUtils;

import java.io.InputStream;

public class Log {

    /**
     * Stays true until init runs, so messages logged before init are printed.
     */
    private static boolean debuggable = true;

    private static String tag = "buer";

    static String callerFile;
    static String callerMethod;
    static int callerLine;

    public static void init(Application context) {
        debuggable = readLogConfig(context);
    }

    /**
     * Reads the whole asset as UTF-8. If the file is missing or cannot be read, the error is
     * logged through i under the current flag and the string stays empty, which turns logging off.
     */
    private static boolean readLogConfig(Application context) {
        String result = "";
        try {
            InputStream inputStream = context.getAssets().open("Log.ini");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            i(e.getMessage());
        }
        // The match is exact: "false" turns logging off, but "false\n" or "FALSE" is neither empty
        // nor equal to "false", so either turns logging on.
        return !TextUtils.isEmpty(result) && !result.equals("false");

    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    private static String formatMessage(String message) {
        StringBuffer sb = new StringBuffer();
        sb.append("methodName : " + callerMethod).append("(").append(callerFile).append(":").append(callerLine).
                append(")---").append("\t" + message);
        return sb.toString();
    }

    /**
     * Index 0 is the logging method that created the Throwable, so index 1 is the code that called
     * it.
     */
    private static void recordCaller(StackTraceElement[] sts) {
        callerFile = sts[1].getFileName();
        callerMethod = sts[1].getMethodName();
        callerLine = sts[1].getLineNumber();
    }

    public static void e(String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        android.util.Log.e(tag, formatMessage(message));
    }

    /**
     * The parameter hides the field of the same name, hence Log.tag for the default; a null or
     * empty tag falls back to "buer".
     */
    public static void e(String tag, String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        if (!TextUtils.isEmpty(tag)) {
            android.util.Log.e(tag, formatMessage(message));
        } else {
            android.util.Log.e(Log.tag, formatMessage(message));
        }
    }

    public static void i(String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        android.util.Log.i(tag, formatMessage(message));
    }

    public static void i(String tag, String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        if (!TextUtils.isEmpty(tag)) {
            android.util.Log.i(tag, formatMessage(message));
        } else {
            android.util.Log.i(Log.tag, formatMessage(message));
        }
    }

    public static void d(String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        android.util.Log.d(tag, formatMessage(message));
    }

    public static void v(String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        android.util.Log.v(tag, formatMessage(message));
    }

    public static void w(String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        android.util.Log.w(tag, formatMessage(message));
    }

    public static void wtf(String message) {
        if (!isDebuggable()) {
            return;
        }
        recordCaller(new Throwable().getStackTrace());
        android.util.Log.wtf(tag, formatMessage(message));
    }

}
