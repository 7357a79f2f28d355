/*
 * Holds the arguments of a permission-rationale dialog: title and message resource ids, a fallback
 * rationale text, the request code and the permissions. toBundle and the Bundle constructor use
 * the same five keys, so an object rebuilt from toBundle's output carries the same values.
 * createDialog turns these values into an OK/Cancel AlertDialog.
 */
package com.obmenia.sdk.utils.permissions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * 权限说明对话框的参数，可存入 Bundle 以便对话框重建。
 */
class PermissionRequest {

    private static final String KEY_TITLE = "titleResId";
    private static final String KEY_MESSAGE = "messageResId";
    private static final String KEY_RATIONALE = "rationale";
    private static final String KEY_REQUEST_CODE = "requestCode";
    private static final String KEY_PERMISSIONS = "permissions";

    /**
     * Zero means no resource: a zero titleResId shows no title, and a zero messageResId shows the
     * rationale text instead.
     */
    int titleResId;
    int messageResId;
    String rationale;
    int requestCode;
    String[] permissions;

    PermissionRequest(@StringRes int titleResId, @StringRes int messageResId, @NonNull String rationale,
                      int requestCode, @NonNull String[] permissions) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
        this.rationale = rationale;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    /**
     * Keys missing from the bundle read as 0 for the ints and null for the string and the array.
     */
    PermissionRequest(Bundle bundle) {
        titleResId = bundle.getInt(KEY_TITLE);
        messageResId = bundle.getInt(KEY_MESSAGE);
        rationale = bundle.getString(KEY_RATIONALE);
        requestCode = bundle.getInt(KEY_REQUEST_CODE);
        permissions = bundle.getStringArray(KEY_PERMISSIONS);
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TITLE, titleResId);
        bundle.putInt(KEY_MESSAGE, messageResId);
        bundle.putString(KEY_RATIONALE, rationale);
        bundle.putInt(KEY_REQUEST_CODE, requestCode);
        bundle.putStringArray(KEY_PERMISSIONS, permissions);
        return bundle;
    }

    /**
     * Both buttons go to the listener: positive requests the permissions, negative reports a denial.
     */
    Dialog createDialog(Context context, DialogInterface.OnClickListener listener) {
        // Not cancelable, so the dialog closes only through a button and the listener always
        // learns the choice. The listener tells the buttons apart by its which argument.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        // The message resource wins over the rationale: with messageResId 0 the rationale string
        // is shown as is.
        builder.setMessage(messageResId != 0 ? context.getString(messageResId) : rationale);
        return builder.create();
    }
}
