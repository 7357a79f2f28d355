/*
 * Public entry point of the SDK, a lazily created singleton whose methods mostly forward to
 * SdkManager, ControlCenter, BeSdk or FloatWindow, adding small guards on the way. Initialization
 * goes through SdkManager.init, preceded by the ProtocolGuideline screen below Android M. Login
 * does nothing without an activity or a network, and user-data reports are checked before they
 * reach SdkManager and LogReporter. The lifecycle methods are called from the host Activity's
 * matching callbacks and also hide or restore the floating button on pause and resume. The channel
 * id and the float view flag live in static BaseInfo fields shared with the rest of the SDK.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.UserExtraData;
import com.obmenia.channel.ThirdPartySdk;
import com.obmenia.connect.SdkManager;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.dialog.AuthenticationDialog;
import com.obmenia.sdk.dialog.BindingPhoneDialog;
import com.obmenia.sdk.dialog.UserCenterDialog;
import com.obmenia.sdk.floatView.FloatWindow;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.permission.ProtocolGuideline;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.ToastUtils;

/**
 * desc:SDK对外Api类
 */
public class BeApi {

    /**
     * Created lazily by getInstance; no method here resets it.
     */
    private static BeApi instance;

    /**
     * These are the codes setScreenOrientation takes. ControlCenter.setOrientation maps 0 and 1 to
     * sensor portrait and sensor landscape, and any other value, including 2, to full sensor.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;

    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;

    public static final int SCREEN_ORIENTATION_AUTO = 2;

    public static BeApi getInstance() {
        if (null == instance) {
            instance = new BeApi();
        }
        return instance;
    }

    private BeApi() {
    }

    /**
     * 初始化SDK
     *
     * @param activity
     */
    public void initSDK(final Activity activity, final Bundle savedInstanceState,
                        final SDKCallBack callback) {
        // Below API 23, SdkManager.init is put off into the Runnable handed to
        // ProtocolGuideline.show. From API 23 on, init runs at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ProtocolGuideline.show(activity, new Runnable() {
                @Override
                public void run() {
                    SdkManager.getInstance().init(activity, savedInstanceState, callback);
                }
            });
        } else {
            SdkManager.getInstance().init(activity, savedInstanceState, callback);
        }
    }

    /**
     * 登录SDK
     *
     * @param activity
     */
    public void login(Activity activity) {
        // A null activity or no network makes login return without calling SdkManager, so the
        // caller gets nothing back from this path.
        if (null == activity) {
            return;
        }
        //检查网络是否可用
        if (!CommonUtils.isNetWorkAvailable(activity)) {
            return;
        }
        SdkManager.getInstance().login(activity);
    }

    /**
     * 账号注销
     *
     * @param activity
     */
    public void logout(Activity activity) {
        SdkManager.getInstance().logout(activity);
    }

    /**
     * {@link SdkManager#exit(Activity)}
     *
     * @param activity
     */
    public void exit(Activity activity) {
        SdkManager.getInstance().exit(activity);
    }

    /**
     * {@link SdkManager#reportUserData(UserExtraData)}
     *
     * @param data
     */
    public void submitExtendData(Activity activity, UserExtraData data) {
        // For non-Buer channels the data goes to the third-party SDK first, before the datatype
        // check below and whatever its outcome.
        if (!SdkManager.isBuerChannel()) {
            ThirdPartySdk.getInstance().submitExtendData(data);
        }
        //类型检查
        if (data.getDataType() < 1 || data.getDataType() > 6) {
            ToastUtils.toastShow(activity, "error datatype:" + data.getDataType() + "!上报数据datatype不能大于5也不能小于0");
            return;
        }
        //上报数据
        sendExtendData(data);
        //输出日志
        LogReporter.getInstance().reportUserData(activity, data);
    }

    /**
     * {@link #submitExtendData(Activity activity, UserExtraData data)}
     *
     * @param data
     */
    private void sendExtendData(UserExtraData data) {
        // Called only from submitExtendData, after the datatype check has passed.
        SdkManager.getInstance().reportUserData(data);
    }


    /**
     * {@link SdkManager#pay(Activity, PayParams)}
     *
     * @param activity
     * @param payParams
     */
    public void pay(Activity activity, PayParams payParams) {
        SdkManager.getInstance().pay(activity, payParams);
    }

    /**
     * 屏幕方向  竖屏:0  横屏:1   自动:2
     *
     * @param screenOrientation
     */
    public void setScreenOrientation(int screenOrientation) {
        // Only stores the mapped value in BaseInfo.screenOrientation; no Activity is rotated by
        // this call.
        ControlCenter.getInstance().setOrientation(screenOrientation);
    }

    /**
     * 显示用户中心
     *
     * @param activity
     */
    public void accountCenter(Activity activity) {
        Log.i("unity accountCenter");
        // With no user, or a user missing either the user id or the session id, this falls back to
        // login instead of opening the user center.
        if (BeSdk.getInstance().getUser() == null) {
            getInstance().login(activity);
            return;
        }
        if (!TextUtils.isEmpty(BeSdk.getInstance().getUser().getUserID()) && !TextUtils.isEmpty(BeSdk.getInstance().getUser().getSessionId())) {
            UserCenterDialog userCenterDialog = new UserCenterDialog();
            // Shown through the platform FragmentManager of the given activity, so the activity
            // must not be null here.
            userCenterDialog.show(activity.getFragmentManager(), "userCenterDialog");
        } else {
            getInstance().login(activity);
        }
    }

    public String getUid() {
        // Returns null when BeSdk has no user. Otherwise the uid comes from the session stored in
        // BaseInfo.gSessionObj.
        return ControlCenter.getInstance().getUid();
    }

    public void onLauncherCreate(Activity activity) {
        Log.e("onLauncherCreate");
        BeSdk.getInstance().onLauncherCreate(activity);
    }

    public void onLauncherNewIntent(Intent intent) {
        Log.e("onLauncherCreate");
        BeSdk.getInstance().onLauncherNewIntent(intent);
    }

    public void onLauncherResume(Activity activity) {
        BeSdk.getInstance().onLauncherResume(activity);
    }

    public void onStart(Activity activity) {
        SdkManager.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        // The floating button is hidden on every pause, but onResume restores it only when a user
        // is logged in.
        FloatWindow.getInstance().makeButtonInvisible();
        SdkManager.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        if (BeSdk.getInstance().getUser() != null) {
            FloatWindow.getInstance().restoreButton();
        }
        SdkManager.getInstance().onResume(activity);
    }

    public void onNewIntent(Intent intent) {
        SdkManager.getInstance().onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        SdkManager.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        SdkManager.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        SdkManager.getInstance().onRestart(activity);
    }

    public void onConfigurationChanged(Configuration configuration) {
        SdkManager.getInstance().onConfigurationChanged(configuration);
    }

    public void onSaveInstanceState(Bundle bundle) {
        SdkManager.getInstance().onSaveInstanceState(bundle);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!TextUtils.isEmpty(BaseInfo.gQQAppId) && !TextUtils.isEmpty(BaseInfo.gWXAppId)) {
            CommonUtils.getBooleanFromMateData(BaseInfo.gContext, "buer_ISTENCENT");
        }
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SdkManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void bindPhone(Activity activity, BindingPhoneDialog.BindingCallback callback) {
        ControlCenter.getInstance().showBindingPhone(activity, callback);
    }

    /**
     * 显示实名认证弹出框
     *
     * @param authenticationListener 用来判断结果
     */
    public void authentication(Activity activity, AuthenticationDialog.AuthenticationListener authenticationListener) {
        ControlCenter.getInstance().showAuthentication(activity, authenticationListener);
    }

    public static String getChannel() {
        // Reads the channel id from manifest metadata once and caches it in BaseInfo.gChannelId,
        // turning 0 into "1". For example, 0 gives "1" and 5 gives "5". ControlCenter.initAppInfo
        // writes the same field with the same rule.
        if (null == BaseInfo.gChannelId) {
            int channel = CommonUtils.getIntFromMateData(BeSdk.getInstance().getApplication(), "BUER_CHANNELID");
            BaseInfo.gChannelId = String.valueOf(channel == 0 ? 1 : channel);
        }

        return BaseInfo.gChannelId;
    }

    public void setFloatViewVisible(boolean isShow) {
        // Only stores the flag. Unlike showFloatView and hideFloatView, it leaves the button as it
        // is right now.
        BaseInfo.isShowFloatView = isShow;
    }

    public void showFloatView() {
        BaseInfo.isShowFloatView = true;
        FloatWindow.getInstance().showButton();
    }

    public void hideFloatView() {
        BaseInfo.isShowFloatView = false;
        FloatWindow.getInstance().hideButton();
    }

    public void startGameCenter() {
        SdkManager.getInstance().startGameCenter();
    }
}
