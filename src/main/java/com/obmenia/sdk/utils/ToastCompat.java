/*
 * Creates toasts whose internal handler is wrapped so that exceptions thrown while handling its
 * messages are swallowed rather than crashing the app. The static block finds the hidden Toast
 * field mTN and its mHandler by reflection. makeToast then swaps a SafeToastHandler in around the
 * original handler.
 */
package com.obmenia.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastCompat {

    private static class SafeToastHandler extends Handler {

        private Handler target;

        public SafeToastHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                //捕获错误信息
                target.handleMessage(msg);
            } catch (Exception e) {
            }
        }

        /**
         * super.dispatchMessage runs a message's callback or else handleMessage, so this try
         * covers both paths.
         */
        @Override
        public void dispatchMessage(Message message) {
            try {
                super.dispatchMessage(message);
            } catch (Exception e) {
                //捕获错误信息
            }
        }

    }

    private static Field tnField;

    private static Field handlerField;

    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
        }
    }

    /**
     * If the reflective lookup failed or the platform lacks these fields, the exception is caught
     * and the toast is returned unwrapped.
     */
    private static void hookToast(Toast toast) {
        try {
            final Object tn = tnField.get(toast);
            final Handler preHandler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new SafeToastHandler(preHandler));
        } catch (Exception e) {

        }
    }

    public Toast makeToast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);

        hookToast(toast);

        return toast;
    }


}
