/*
 * Holds SDK-wide helpers behind a lazily created singleton. It loads app settings from manifest
 * metadata into static BaseInfo fields, maps orientation codes, reads the current account from
 * BaseInfo.gSessionObj, and opens the phone-binding and real-name notice dialogs. pay asks the
 * server which payment platform applies, then either hands the order to ChannelPay or opens
 * PayDialog. It sends BaseInfo.gChannelId, which initAppInfo or BeApi.getChannel fills in. Login
 * calls are passed straight to LoginManager.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.channel.ChannelPay;
import com.obmenia.connect.SdkManager;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.dialog.AuthenticationDialog;
import com.obmenia.sdk.dialog.AuthenticationNoticeDialog;
import com.obmenia.sdk.dialog.BindingPhoneDialog;
import com.obmenia.sdk.dialog.PayDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.PayTypeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;

/**
 * desc: 控制器管理类
 */

public class ControlCenter {
    private static final String TAG = "TwControlCenter";
    private static ControlCenter instance = null;
    private Activity context;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Defaults to true; in this class it is read and written only through isEnabled and
     * setEnabled.
     */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public static ControlCenter getInstance() {
        if (instance == null)
            instance = new ControlCenter();
        return instance;
    }

    //获取账号名
    public String getAccount(Context activity) {
        // Returns "" when no session is stored. If reading the name throws, for instance because
        // info is null, the exception is logged and "" is returned as well.
        try {
            if (null != BaseInfo.gSessionObj) {
                return BaseInfo.gSessionObj.getInfo().getUname();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getAccount:LoginReturn is null");
        }
        return "";
    }

    public String getUid() {
        String uid = null;
        // The check is against BeSdk's user, while the uid itself is read from
        // BaseInfo.gSessionObj, which the LoginManager paths fill in.
        if (BeSdk.getInstance().getUser() != null) {
            uid = BaseInfo.gSessionObj.getInfo().getUid();
        }
        return uid;
    }

    public void pay(final Activity activity, final PayParams payParams, final PayOrderResult orderResult) {
        // Posts the "pay" action with the user name and channel id while a progress dialog is
        // shown. The reply only names a platform; the discount comes from the orderResult the
        // caller already holds.
        HttpUtils.getInstance()
                .post()
                .url(BaseService.getURL_LOGIN())
                .addDo("pay")
                .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .addParams("platform", BaseInfo.gChannelId)
                .isShowprogressDia(activity, true, "下单成功，正在启动支付")
                .build()
                .execute(new CallBackAdapter<PayTypeResult>(PayTypeResult.class) {

                    @Override
                    protected void onNext(PayTypeResult result) {
                        // A reply without info ends the flow with no dialog and no channel
                        // payment.
                        if (result.getInfo() != null) {
                            Log.i("PayType result: " + result.getInfo().getPlatform());
                            // A non-Buer channel whose server platform is anything but "1" pays
                            // through ChannelPay with the game's own params. Every other case
                            // opens PayDialog. For example, platform "2" on a third-party channel
                            // goes to ChannelPay, while platform "1" always opens PayDialog.
                            if (!SdkManager.isBuerChannel() && !result.getInfo().getPlatform().equals("1")) {
                                ChannelPay.getInstance().pay(payParams);
                            } else {
                                PayDialog.show(activity, result.getInfo().getPlatform(), orderResult.getInfo().getDiscount());
                            }

                        }
                    }

                    @Override
                    public void onErrorData(int errorCode, String data, String url, String errorBody) {
                        // Server errors are only reported to LogReporter with code 1; no payment
                        // UI opens.
                        LogReporter.getInstance().reportError(1, "pay: " + data, url, errorBody);
                    }
                });
    }

    public void initAppInfo(Activity activity) {
        // Stores the Activity itself in BaseInfo.gContext. LoginManager later casts that field
        // back to Activity for dialogs and onLoginSuccess.
        BaseInfo.gContext = activity;
        //初始化App信息
        //获得游戏ID
        BaseInfo.gAppId = "" + CommonUtils.getIntFromMateData(activity, "BUER_GAME_ID");
        //appkey
        BaseInfo.gAppKey = CommonUtils.getStringFromMateData(activity, "BUER_APP_KEY");
        //微信AppId
        BaseInfo.gWXAppId = CommonUtils.getStringFromMateData(activity, "BUER_WXAPPID");
        //QQAapID
        BaseInfo.gQQAppId = CommonUtils.getStringFromMateData(activity, "BUER_QQAPPID");
        int channel = CommonUtils.getIntFromMateData(BeSdk.getInstance().getApplication(), "BUER_CHANNELID");
        // Same rule as BeApi.getChannel: a channel id of 0 is stored as "1", and any other number
        // as its decimal string.
        BaseInfo.gChannelId = String.valueOf(channel == 0 ? 1 : channel);
    }


    public void setOrientation(int orientation) {
        // Any code other than portrait or landscape, including BeApi.SCREEN_ORIENTATION_AUTO,
        // keeps this full-sensor default.
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

        switch (orientation) {
            case BeApi.SCREEN_ORIENTATION_PORTRAIT:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case BeApi.SCREEN_ORIENTATION_LANDSCAPE:
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            default:
                break;
        }
        BaseInfo.screenOrientation = screenOrientation;
    }


    public void login(Context context, String username, String password, boolean shouldAutoDismiss, String channelId, String sessionId) {
        LoginManager.getInstance().login(context, username, password, shouldAutoDismiss, channelId, sessionId);
    }


    /**
     * Has no logic of its own; it runs the ordinary login with the same arguments.
     */
    public void relogin(Context context, String username, String password, boolean shouldAutoDismiss, String channelId, String sessionId) {
        login(context, username, password, shouldAutoDismiss, channelId, sessionId);
    }

    /**
     * 显示账号绑定窗口
     *
     * @param activity
     */
    public void showBindingPhone(final Activity activity, BindingPhoneDialog.BindingCallback callback) {
        BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
        // The callback is set before show, so it is in place from the moment the dialog appears.
        bindingPhoneDialog.setCallback(callback);
        bindingPhoneDialog.show(activity.getFragmentManager(), "bindingPhoneDialog");
    }


    /**
     * 显示实名认证弹出框
     *
     * @param activity
     * @param authenticationListener 用来判断结果
     */
    public void showAuthentication(final Activity activity, AuthenticationDialog.AuthenticationListener authenticationListener) {
        // Opens AuthenticationNoticeDialog rather than AuthenticationDialog, and hands the
        // listener to that notice dialog.
        AuthenticationNoticeDialog noticeDialog = new AuthenticationNoticeDialog();
        noticeDialog.setAuthenticationListener(authenticationListener);
        noticeDialog.show(activity.getFragmentManager(), "AuthenticationNoticeDialog");
    }


}
