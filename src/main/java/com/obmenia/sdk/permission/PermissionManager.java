/*
 * Requests runtime permissions one at a time and reports when all are granted. init fills
 * missingPermissions from the configured list, and isNeedrequestPermissons requests the first
 * missing one with request code 1. The host Activity forwards onRequestPermissionsResult, which
 * drops a granted entry and asks for the next. A denial shows a dialog that retries, or after
 * three retries opens the app's system settings, whose return comes through onActivityForResult.
 * The singleton keeps the list, retry count and listener between these calls.
 */
package com.obmenia.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class PermissionManager {
    private static PermissionManager instance;
    /**
     * Request code for the app-settings screen, matched in onActivityForResult; it differs from
     * code 1, which the permission requests use.
     */
    public static final int PERMISSIONREQUEST = 10086;
    /**
     * Counts dialog confirmations for the life of the instance and is never reset, so once it
     * reaches 3, every later confirmation goes to settings.
     */
    private int retryCount = 0;
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    private List<String> missingPermissions = new ArrayList<>();
    /**
     * Stored on the first result that still has missing permissions, so onActivityForResult can
     * notify it after the settings screen; it is cleared after it fires.
     */
    PermissionListener listener;

    public static PermissionManager getDefault() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                instance = new PermissionManager();
            }
        }
        return instance;
    }

    /**
     * Returns this for chaining and must be called before init, which reads the list. Duplicates
     * are not filtered, so a repeated permission is checked and listed once per copy.
     */
    public PermissionManager addPermission(String permission) {
        List<String> permissionList = new ArrayList<>(Arrays.asList(this.permissions));
        permissionList.add(permission);
        String[] newPermissions = new String[permissionList.size()];
        permissionList.toArray(newPermissions);
        this.permissions = newPermissions;
        return this;
    }

    public void init(Context context) {
        checkMissingPermissions(context);
    }

    /**
     * 检查是否有敏感权限没有授予
     */
    private void checkMissingPermissions(Context context) {
        // Cleared first so that repeated init calls rebuild the list instead of growing it.
        missingPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(this.permissions[i]);
            }
        }
    }

    /**
     * 如果还有权限没有进行授权就进行申请
     */
    public boolean isNeedrequestPermissons(Activity activity) {
        // Below Android 6.0 (API 23), permissions are granted at install, so nothing is requested.
        // It reads the list left by the last init without rechecking, and returns true only when a
        // request was started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
            if (missingPermissions.size() == 0) {
                return false;
            }
            String permission = missingPermissions.get(0);
            Log.i("requestPermissions is " + permission);

            // Only the head of the list is requested; onRequestPermissionsResult removes it on
            // grant, and that is what moves the chain forward.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查读取存储、写入存储、读取手机信息的权限是否已经授权
     */
    public boolean isPermissionResultByGranted(Activity activity) {
        // Checks only the three built-in permissions directly, ignoring any added through
        // addPermission and the missing list.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                ) {
            return true;
        }
        return false;
    }

    private void logPermissionStatus(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i("READ_EXTERNAL_STORAGE is GRANTED");
        } else {
            Log.i("READ_EXTERNAL_STORAGE is denied");
        }


        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i("WRITE_EXTERNAL_STORAGE is GRANTED");
        } else {
            Log.i("WRITE_EXTERNAL_STORAGE is denied");
        }


        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.i("READ_PHONE_STATE is GRANTED");
        } else {
            Log.i("READ_PHONE_STATE is denied");
        }
    }

    /**
     * Handles only request code 1, and only when a listener is passed. Because one permission is
     * requested at a time, index 0 of the arrays is the result for the current head of
     * missingPermissions.
     */
    public void onRequestPermissionsResult(WeakReference mActivity, int requestCode,
                                           String[] permissions, int[] grantResults, PermissionListener listener) {
        if (requestCode == 1) {
            if (listener != null) {
                // When the list is already empty, the listener is notified at once without looking
                // at the result arrays.
                if (missingPermissions.size() == 0) {
                    listener.onAllPermissionGranted();
                    clearListener();
                } else {
                    // Android passes empty arrays when a request is cancelled; nothing changes
                    // then and no follow-up request is made.
                    if (permissions.length == 0) {
                        return;
                    }
                    if (grantResults.length == 0) {
                        return;
                    }

                    if (this.listener == null) {
                        this.listener = listener;
                    }

                    // The Activity is held weakly; once it is gone, the chain stops without
                    // notifying anyone.
                    Activity activity = (Activity) mActivity.get();
                    if (activity == null) {
                        return;
                    }

                    // A denial keeps the permission at the head of the list, so a retry from the
                    // dialog requests the same one again.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {//缺少权限
                        Log.i("denied permission ");
                        logRemainingPermissions();
                        Log.i("requestPermissions is " + permissions[0]);

                        showRationaleDialog(activity, permissions[0]);
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//权限已经授权
                        // Removing the head exposes the next missing permission. With
                        // write-storage and phone-state both missing, granting write leaves
                        // phone-state, which is requested next; granting that empties the list and
                        // fires the listener.
                        missingPermissions.remove(0);
                        Log.i("granted permission ");
                        logRemainingPermissions();
                        if (missingPermissions.size() == 0) {
                            listener.onAllPermissionGranted();
                            clearListener();
                        } else {
                            String permission = missingPermissions.get(0);
                            Log.i("requestPermissions is " + permission);
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
                        }
                    }
                }
            }
        }
    }

    private void logRemainingPermissions() {
        for (int i = 0; i < missingPermissions.size(); i++) {
            Log.i("剩下的申请的权限是： " + missingPermissions.get(i));
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: the left button finishes the
     * Activity and the right one retries. retryCount is read before it is incremented, so
     * confirmations at counts 0, 1 and 2 request again, and the fourth (count 3) opens settings.
     */
    private void showRationaleDialog(final Activity activity, final String permission) {
        String rationale = getRationale(permission);
        final CommonDialog dialog = CommonDialog.getInstance();
        dialog.setContent(rationale)
                .setTitle("权限设置")
                .setDiaCancelable(false)
                .setLiftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (retryCount >= 3) {
                    openAppSettings(activity);
                } else {
                    isNeedrequestPermissons(activity);
                }
                retryCount++;
            }
        }).show(activity.getFragmentManager(), "showRequestDialog");
    }

    /**
     * Opens this app's details page in system settings, started for result with PERMISSIONREQUEST
     * so the return can be routed to onActivityForResult.
     */
    private void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, PERMISSIONREQUEST);
    }

    /**
     * 提示信息
     */
    private String getRationale(String permission) {
        String des = "";
        String head = "";
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                des = "读取储存卡权限";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                des = "写入储存卡权限";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                des = "获取手机信息权限";
                break;
            default:
                break;
        }
        head = "当前游戏缺少必要的";
        return head + des + "," + "请您允许所需要的权限才能正常游戏，请点击【确定】按钮进行权限授权";
    }

    /**
     * After returning from settings, init rechecks everything: if nothing is missing, the stored
     * listener fires; otherwise the next missing permission is requested.
     */
    public void onActivityForResult(Activity context, int requestCode, int resultCode,
                                    Intent data) {
        Log.i("onActivityForResult ");
        if (requestCode == PERMISSIONREQUEST) {
            init(context);
            if (!isNeedrequestPermissons(context)) {
                if (listener != null) {
                    listener.onAllPermissionGranted();
                    clearListener();
                }
            }
        }
    }

    /**
     * Drops the singleton, so the next getDefault builds a fresh one with an empty list, zero
     * retries and no listener.
     */
    public void onDestroy() {
        instance = null;
    }

    private void clearListener() {
        listener = null;
    }
}
