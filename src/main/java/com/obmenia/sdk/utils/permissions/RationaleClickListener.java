/*
 * Handles button clicks on both rationale dialog fragments. The positive button asks
 * PermissionHelper to request the permissions again, from the parent fragment if there is one and
 * otherwise from the activity. Any other button reports every permission in the request as denied
 * to the callback.
 */
package com.obmenia.sdk.utils.permissions;

import android.content.DialogInterface;
import android.os.Build;

import java.util.Arrays;

class RationaleClickListener implements DialogInterface.OnClickListener {

  private PermissionRequest options;
  private Object host;
  private PermissionHelper.PermissionCallbacks callback;

  RationaleClickListener(RationaleDialogFragmentCompat dialog, PermissionRequest options, PermissionHelper.PermissionCallbacks callback) {
    // getParentFragment needs API 17, so below that host stays null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      host = dialog.getParentFragment() != null ? dialog.getParentFragment() : dialog.getActivity();
    }
    this.options = options;
    this.callback = callback;
  }

  public RationaleClickListener(RationaleDialogFragment dialog, PermissionRequest options, PermissionHelper.PermissionCallbacks callback) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      host = dialog.getParentFragment() != null ? dialog.getParentFragment() : dialog.getActivity();
    }
    this.options = options;
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      PermissionHelper.requestPermissions(host, options.permissions, options.requestCode);
    } else {
      notifyCallback();
    }
  }

  private void notifyCallback() {
    if (callback != null) {
      // callback is null when the dialog's fragment or activity does not implement
      // PermissionCallbacks, and then the denial is not reported.
      callback.onPermissionsDenied(options.requestCode, Arrays.asList(options.permissions));
    }
  }
}
