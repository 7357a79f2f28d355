/*
 * A framework DialogFragment that shows a permission rationale. newInstance packs the titles,
 * text, request code and permissions into a PermissionRequest bundle. onAttach picks the callback
 * receiver. onCreateDialog rebuilds the PermissionRequest from the arguments and builds the dialog
 * with a RationaleClickListener. The listener then either re-requests the permissions or reports
 * them as denied.
 */
package com.obmenia.sdk.utils.permissions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

public class RationaleDialogFragment extends DialogFragment {

    private PermissionRequest request;
    private RationaleClickListener clickListener;
    private PermissionHelper.PermissionCallbacks callbacks;

    static RationaleDialogFragment newInstance(@StringRes int titleResId,
                                               @StringRes int messageResId,
                                               @NonNull String rationale,
                                               int requestCode,
                                               @NonNull String[] permissions) {
        RationaleDialogFragment dialog = new RationaleDialogFragment();

        PermissionRequest args = new PermissionRequest(titleResId,
                messageResId,
                rationale,
                requestCode,
                permissions);
        // Stored as arguments so the request survives the fragment being recreated and is read
        // back in onCreateDialog.
        dialog.setArguments(args.toBundle());

        return dialog;
    }

    @SuppressLint("NewApi")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the containing Fragment is not null it is the source of the permission callback,
        // otherwise try to use the containing Activity.
        boolean isApiEq17AndOver = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        // The API check guards getParentFragment, which needs API 17. On older versions only the
        // activity can receive callbacks.
        if (isApiEq17AndOver && getParentFragment() != null && getParentFragment() instanceof PermissionHelper.PermissionCallbacks) {
            callbacks = (PermissionHelper.PermissionCallbacks) getParentFragment();
        } else if (activity instanceof PermissionHelper.PermissionCallbacks) {
            callbacks = (PermissionHelper.PermissionCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference avoids holding on to a host that is going away.
        callbacks = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back or an outside touch cannot dismiss it, so it only closes through one of its buttons
        // and the click listener.
        setCancelable(false);

        request = new PermissionRequest(getArguments());
        // callbacks is read when the dialog is built, after onAttach in the fragment lifecycle. It
        // may be null if neither host implements PermissionCallbacks.
        clickListener = new RationaleClickListener(this, request, callbacks);
        return request.createDialog(getActivity(), clickListener);
    }
}
