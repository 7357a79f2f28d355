/*
 * A Dialog whose cancel, dismiss and show setters wrap the given listener in a holder that keeps
 * only a weak reference, so the dialog does not keep the listener reachable. Once the listener has
 * been garbage-collected, the event is dropped silently. Callers must keep their own strong
 * reference, such as a field, for callbacks to keep firing. The dialog also carries an arbitrary
 * tag object.
 */
package com.obmenia.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Description:防止泄露的
 */
public class WeakListenerDialog extends Dialog {
    public WeakListenerDialog(@NonNull Context context) {
        super(context);
    }

    public WeakListenerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected WeakListenerDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * A free slot for caller data; this class never reads it.
     */
    protected Object tag=null;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        // Passing null still installs a wrapper; its reference yields null, so nothing runs on
        // cancel.
        super.setOnCancelListener(wrapCancelListener(listener));
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(wrapDismissListener(listener));
    }

    @Override
    public void setOnShowListener(@Nullable OnShowListener listener) {
        super.setOnShowListener(wrapShowListener(listener));
    }

    public WeakCancelListener wrapCancelListener(OnCancelListener listener) {
        return new WeakCancelListener(listener);
    }

    public WeakDismissListener wrapDismissListener(OnDismissListener listener) {
        return new WeakDismissListener(listener);
    }

    public WeakShowListener wrapShowListener(OnShowListener listener) {
        return new WeakShowListener(listener);
    }

    /**
     * Static, so the wrapper holds no reference to the enclosing dialog.
     */
    public static class WeakCancelListener implements DialogInterface.OnCancelListener {
        private WeakReference<OnCancelListener> listenerRef = null;

        public WeakCancelListener(OnCancelListener listener) {
            listenerRef = new WeakReference<OnCancelListener>(listener);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            OnCancelListener listener = listenerRef.get();
            // The listener is null both when it was collected and when null was wrapped; either
            // way the event is skipped.
            if (listener != null) {
                listener.onCancel(dialog);
            }

        }
    }

    public static class WeakDismissListener implements DialogInterface.OnDismissListener {
        private WeakReference<OnDismissListener> listenerRef = null;

        public WeakDismissListener(OnDismissListener listener) {
            listenerRef = new WeakReference<OnDismissListener>(listener);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Same rule as the cancel wrapper: a collected or null listener means the dismiss is
            // ignored.
            OnDismissListener listener = listenerRef.get();
            if (listener != null) {
                listener.onDismiss(dialog);
            }

        }
    }

    public static class WeakShowListener implements DialogInterface.OnShowListener {
        private WeakReference<OnShowListener> listenerRef = null;

        public WeakShowListener(OnShowListener listener) {
            listenerRef = new WeakReference<OnShowListener>(listener);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // Same rule for show events: a collected or null listener means nothing runs.
            OnShowListener listener = listenerRef.get();
            if (listener != null) {
                listener.onShow(dialog);
            }

        }
    }
}
