package com.obmenia.sdk.net.status;

import android.content.Context;

import com.obmenia.sdk.model.LoginReturn;

/**
 * Process-wide SDK state shared by the net layer and the UI.
 */
public class BaseInfo {

    /**
     * This is a static field, so whatever Context is assigned stays referenced for the life of the
     * process.
     */
    public static Context gContext;

    public static String gAppId;
    public static String gAppKey;
    public static String gWXAppId;
    public static String gQQAppId;
    public static String gChannelId;
    public static String gOAId;

    /**
     * The logged-in session; its session id is sent as phpsessid with every request.
     */
    public static LoginReturn gSessionObj;

    /**
     * Pending session id of the last successful SMS-code request, sent back by the code check.
     */
    public static String tempPhpsessid;

    public static String PayType;

    /**
     * Starts true, so the float view shows unless something switches it off.
     */
    public static boolean isShowFloatView = true;

    /**
     * 0 = the account can be upgraded, 1 = already upgraded.
     */
    public static int isHaveAccountUpgrade = 0;

    public static int screenOrientation;

    public static String argeement_url;
}
