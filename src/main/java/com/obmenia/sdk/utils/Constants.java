/*
 * Shared constants for the SDK: handler message codes for foreground/background and
 * floating-window events, plugin type ids, preference keys, external-storage paths for saved login
 * info, and the permission sets. A few public static fields are not final and act as process-wide
 * state that any class can read or change.
 */
package com.obmenia.sdk.utils;

import android.Manifest;
import android.os.Environment;

public class Constants {
    /**
     * 是不是第一次启动应用
     */
    public static final String NOT_FIRST_START_APP = "NOT_FIRST_START_APP";

    /**
     * 游戏运行在后台
     */
    public static final int HANDLER_RUNONBACKGROUND = 10002;
    /**
     * 游戏运行到前台
     */
    public static final int HANDLER_RUNONFOREGROUND = 10017;
    /**
     * 弹出窗口
     */
    public static final int HANDLER_POP_SHOW = 10020;
    /**
     * 变成浮标 ,播放渐变动画
     */
    public static final int HANDLER_FLOAT_SMALL = 0x2725;
    /**
     * Message codes in the same range as the other floating-window handler codes; values must stay
     * distinct because handlers switch on them.
     */
    public static final int HANDLER_POSITION_LEFT = 0x272a;
    public static final int HANDLER_POSITION_RIGHT = 0x2726;
    /**
     * 浮标移动
     */
    public static final int HANDLER_FLOAT_MOVE = 0x2727;
    /**
     * 窗口消失
     */
    public static final int HANDLER_POPDISMISS = 0x2728;

    /**
     * 弹出聊天框提示
     */
    public static final int HANDLER_POP_HINT = 0x2729;

    /**
     * 支付结束
     */
    public static final int PAYRESULTEND = 0x2731;

    /**
     * 公共MD5秘钥
     */
    public static final String COMMON_MD5_KEY = "YOUR_COMMON_MD5_KEY";

    /**
     * 渠道插件 : 用户登录
     */
    public static final int PLUGIN_TYPE_USER = 0x0001;
    /**
     * 渠道插件 : 支付
     */
    public static final int PLUGIN_TYPE_PAY = 0x0002;
    /**
     * 渠道插件 : 推送
     */
    public static final int PLUGIN_TYPE_PUSH = 0x0003;
    /**
     * 渠道插件 : 分享
     */
    public static final int PLUGIN_TYPE_SHARE = 0x0004;
    /**
     * 渠道插件 : 统计
     */
    public static final int PLUGIN_TYPE_ANALYTICS = 0x0005;
    /**
     * 渠道插件 : 下载
     */
    public static final int PLUGIN_TYPE_DOWNLOAD = 0x0006;

    /**
     * Mutable process-wide flags, not constants; they start false and their meaning depends on the
     * code that sets them.
     */
    public static boolean TWPAYDIALOGSHOWING = false;
    public static boolean ISPAYCALLBACK = false;

    public static final String FLAG = "buerflag";

    /**
     * 配置文件中 激活
     */
    public static final String ACTIVATE_XML = "activate_xml";
    public static final String NO= "no";
    public static final String YES = "yes";

    public static final String buer_INFO = "buer_info";
    public static final String buer_PASSWORD = "buer_password";
    public static final String buer_ISSAVE = "buer_issave";
    /**
     * Both paths are built once, when the class is first loaded, from the external storage
     * directory at that moment; the file path is the directory path followed by logininfo.ini.
     */
    public static final String ACCOUNT_DIR_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/buer/logininfo";
    public static final String ACCOUNT_FILE_PATH = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/buer/logininfo/logininfo.ini";
    public static final String buer_ACCOUNT = "buer_account";
    public static final String buer_ISTENCNET = "buer_ISTENCENT";
    /**
     * Not final and not explicitly initialised, so it starts false until some code sets it.
     */
    public static boolean BUER_ISUPDATA_ACCOUNT;
    public static boolean ISWEBPAY = false;
	
	//固定权限
	public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE};

	//存储空间权限
	public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
