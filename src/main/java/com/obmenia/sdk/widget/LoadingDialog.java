/*
 * Keeps at most one loading dialog in a shared static field. Showing a dialog first dismisses the
 * one held there, and canceling clears the field before dismissing, so callers can cancel without
 * holding a reference.
 */
package com.obmenia.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;

/**
 * 全局唯一的加载中对话框。
 */
public class LoadingDialog {

    private static Dialog mLoadingDialog;

    public static Dialog showDialogForLoading(Activity context, String msg, boolean cancelable) {
        // The old dialog is dismissed before the activity check, so a call with a null or
        // finishing activity still removes it and then returns null.
        cancelDialogForLoading();
        if (context == null || context.isFinishing()) {
            return null;
        }
        int theme = RUtils.addRInfo(context, "style", "buer_CustomDialog");
        Dialog dialog = new Dialog(context, theme);
        View view = View.inflate(context, RUtils.addRInfo(context, "layout", "buer_dialog_loading"), null);
        TextView msgView = (TextView) view.findViewById(RUtils.addRInfo(context, "id", "tv_loadview_msg"));
        // A null or empty message falls back to the string resource looked up by name.
        if (TextUtils.isEmpty(msg)) {
            msg = context.getString(RUtils.addRInfo(context, "string", "buer_is_loading"));
        }
        msgView.setText(msg);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mLoadingDialog = dialog;
        return dialog;
    }

    public static void cancelDialogForLoading() {
        // The field is cleared before dismissing, so a dismiss that throws still leaves no stale
        // dialog for the next show.
        Dialog dialog = mLoadingDialog;
        mLoadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // The owning activity may already be gone.
                Log.w("cancelDialogForLoading: " + e);
            }
        }
    }
}
