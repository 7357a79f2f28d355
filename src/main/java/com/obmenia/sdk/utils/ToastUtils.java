package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast helper callable from any thread; a null context or empty message shows nothing.
 */
public class ToastUtils {

    public static void toastShow(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void toastLongShow(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps a finished activity from being held by the toast.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Always runs on the main thread, whichever branch below starts it.
                new ToastCompat().makeToast(appContext, msg, duration).show();
            }
        };
        // On the main thread the toast is shown at once. From any other thread it is posted,
        // because a toast needs a Looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
