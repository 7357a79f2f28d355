/*
 * Callback that PermissionManager fires once none of the checked permissions is still missing.
 */
package com.obmenia.sdk.permission;

public interface PermissionListener {
    void onAllPermissionGranted();

}
