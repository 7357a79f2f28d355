/*
 * Routes a runtime permission request through the API that matches the host's type.
 * PermissionCallbacks declares the granted and denied reports for a request code.
 */
package com.obmenia.sdk.utils.permissions;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.List;

/**
 * 运行时权限申请入口。
 */
public class PermissionHelper {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * host: Activity, android.app.Fragment or support Fragment; the result goes back to it.
     */
    public static void requestPermissions(Object host, String[] perms, int requestCode) {
        // The support Fragment is tested before the framework one. A framework Fragment below API
        // 23, or any other host type, is ignored without a request or callback.
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        } else if (host instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) host).requestPermissions(perms, requestCode);
        } else if (host instanceof android.app.Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((android.app.Fragment) host).requestPermissions(perms, requestCode);
        }
    }
}
