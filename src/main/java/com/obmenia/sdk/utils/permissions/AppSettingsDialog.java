/*
 * Builds an AlertDialog that explains why a permission is needed and offers to open this app's
 * system details settings screen. The Builder collects the host, context, message, texts, negative
 * listener and request code. build() creates the AlertDialog at once in the private constructor,
 * and show() only displays it. The positive button launches settings with startActivityForResult
 * from the host, so the result comes back to that host's onActivityResult with the chosen request
 * code.
 */
package com.obmenia.sdk.utils.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class AppSettingsDialog {

  /**
   * Used whenever the configured request code is zero or negative.
   */
  public static final int DEFAULT_REQUEST_CODE = 16061;
  private AlertDialog dialog;

  private AppSettingsDialog(@NonNull final Object host,
                            @NonNull final Context context,
                            @NonNull String message,
                            @Nullable String title,
                            @Nullable String positiveButton,
                            @Nullable String negativeButton,
                            @Nullable DialogInterface.OnClickListener negativeListener,
                            int requestCode) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(message);
    // A null title is accepted.
    builder.setTitle(title);

    // Null or empty button texts fall back to the platform's ok and cancel strings.
    if (TextUtils.isEmpty(positiveButton)) {
      positiveButton = context.getString(android.R.string.ok);
    }
    if (TextUtils.isEmpty(negativeButton)) {
      negativeButton = context.getString(android.R.string.cancel);
    }
    // For example, the Builder default of -1 becomes 16061, setRequestCode(0) also gives 16061,
    // and 42 stays 42.
    final int settingsRequestCode = requestCode <= 0 ? DEFAULT_REQUEST_CODE : requestCode;
    builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI built from this app's own package name opens its details page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        startSettingsForResult(host, intent, settingsRequestCode);
      }
    });
    // If negativeListener is null, the button only dismisses the dialog.
    builder.setNegativeButton(negativeButton, negativeListener);

    // The dialog is built here, so the context must be usable when build() is called, not only
    // when show() is called.
    dialog = builder.create();
  }

  /**
   * 应用详情回调
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void startSettingsForResult(Object object, Intent intent, int requestCode) {
    // Only Activity, support Fragment and framework Fragment hosts can launch settings; any other
    // object, or null, makes the positive button do nothing beyond dismissing.
    if (object instanceof Activity) {
      ((Activity) object).startActivityForResult(intent, requestCode);
    } else if (object instanceof Fragment) {
      ((Fragment) object).startActivityForResult(intent, requestCode);
    } else if (object instanceof android.app.Fragment) {
      ((android.app.Fragment) object).startActivityForResult(intent, requestCode);
    }
  }

  /**
   * Shows a dialog that directs users to settings screen to enable permission
   */
  public void show() {
    dialog.show();
  }

  public static class Builder {

    private Object host;
    private Context context;
    private String message;
    private String title;
    private String positiveText;
    private String negativeText;
    /**
     * -1 triggers the DEFAULT_REQUEST_CODE fallback in the constructor.
     */
    private int requestCode = -1;
    private DialogInterface.OnClickListener negativeListener;

    public Builder(@NonNull Activity activity, @NonNull String message) {
      this.host = activity;
      this.context = activity;
      this.message = message;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Builder(@NonNull android.app.Fragment fragment, @NonNull String message) {
      this.host = fragment;
      // The context is the fragment's activity, so the fragment should be attached when the
      // Builder is created.
      this.context = fragment.getActivity();
      this.message = message;
    }

    public Builder(@NonNull Fragment fragment, @NonNull String message) {
      this.host = fragment;
      // The support fragment's getContext() serves as the dialog context, so this fragment also
      // needs to be attached.
      this.context = fragment.getContext();
      this.message = message;
    }

    /**
     * Set optional title for dialog.
     */
    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    /**
     * Set optional custom positive button text.
     * Default is {@link android.R.string#ok}
     */
    public Builder setPositiveText(String positiveText) {
      this.positiveText = positiveText;
      return this;
    }

    /**
     * Set optional custom negative button text.
     * Default is {@link android.R.string#cancel}
     */
    public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener negativeListener) {
      this.negativeText = negativeText;
      this.negativeListener = negativeListener;
      return this;
    }

    /**
     * Set an optional request code for the {@link Activity} or {@link Fragment}
     * receiving the result in {@code onActivityResult()}.
     */
    public Builder setRequestCode(int requestCode) {
      this.requestCode = requestCode;
      return this;
    }

    /**
     * Create a {@link AppSettingsDialog} from this {@link Builder}.
     */
    public AppSettingsDialog build() {
      // The AlertDialog is created during this call.
      return new AppSettingsDialog(
          host, context, message, title, positiveText, negativeText, negativeListener, requestCode);
    }
  }
}
