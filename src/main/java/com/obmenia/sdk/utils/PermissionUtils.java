/*
 * Checks the runtime permissions listed in Constants.PERMISSIONS and Constants.STORAGE_PERMISSIONS
 * through ContextCompat, and builds a Chinese prompt naming the missing ones. Both lacks methods
 * return true at the first permission not granted, and false when all are granted or the array is
 * empty.
 */
package com.obmenia.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限工具类
 */
public class PermissionUtils {
    /**
     * 判断权限集合中是否有未授予的权限
     */
    public static boolean lacksPermissions(Activity activity) {
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, Constants.PERMISSIONS[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
    public static boolean lacksStoragePermissions(Context context) {
        for (int i = 0; i < Constants.STORAGE_PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(context, Constants.STORAGE_PERMISSIONS[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
    /**
     * 拼接权限缺失信息
     */
    public static String buildMissingPermissionMessage(Activity activity) {
        // Adds one line per permission not yet granted, in array order, between a fixed header and
        // a fixed closing instruction. A permission that getPermissionDescription does not know
        // adds an empty line.
        String message = "当前游戏缺少以下必要权限:";
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, Constants.PERMISSIONS[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                message += "\n" + getPermissionDescription(Constants.PERMISSIONS[i]);
            }
        }
        message += "\n请您允许所需要的权限才能正常游戏，请点击【确定】按钮进行权限授权";
        return message;
    }
    /**
     * 获取权限说明
     */
    public static String getPermissionDescription(String permission) {
        // Covers five permissions and returns an empty string for any other.
        String desc = "";
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                desc = "读取储存卡权限";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                desc = "写入储存卡权限";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                desc = "获取手机信息权限";
                break;
            case Manifest.permission.READ_SMS:
                desc = "读取手机短信权限";
                break;
            case Manifest.permission.SEND_SMS:
                desc = "发送手机短信权限";
                break;
        }
        return desc;
    }
}
