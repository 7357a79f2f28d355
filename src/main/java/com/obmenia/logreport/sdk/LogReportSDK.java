/*
 * Forwards install, register, role-creation, role-level and payment events to the TurboAgent
 * library, but only after the SDK's media-report endpoint approves each one. Every event goes
 * through onVerifyRule, which posts the ad id, type code, extra JSON and user name, and acts only
 * when the reply's report field is 1. TurboAgent itself is initialised only in the approved
 * install branch, so the other TurboAgent calls come after onCreateReport. Register and pay then
 * post a signed confirmation through reportSuc, while install confirms once per stored ks_install
 * flag. The Activity from onCreateReport and the user name from register or login are shared state
 * for these requests.
 */
package com.obmenia.logreport.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.SDKParams;
import com.obmenia.UserExtraData;
import com.obmenia.logreport.LogReportAdapter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.MediaCheckResultWrapper;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.kwai.monitor.a.b;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReportSDK extends LogReportAdapter {
    /**
     * Set in onCreateReport and used by initTurBoLog and the resume and pause hooks.
     */
    private Activity activity;
    /**
     * Sent as ad_id with both the verify request and the confirmation request.
     */
    private String AD_ID = "17";
    /**
     * Filled by onRegisterReport or onLoginReport and sent as user_name; it is null until one of
     * them runs.
     */
    private String username;
    /**
     * Event type codes sent as type; the approval handler switches on them and getType maps them
     * to log labels.
     */
    private final int INSTALL = 1,//初次启动
            LOGIN = 2,//注册
            CREATE_ROLE = 3,//创建角色
            ROLE_LEVEL = 4,//等级
            PAY = 5;//订单

    private String TAG = "LogReportSDK";


    @Override
    public void initLogReport(Context context) {
    }

    @Override
    public void onCreateReport(Context context) {
        // The cast means the Context passed here must be an Activity, otherwise ClassCastException
        // is thrown.
        activity = (Activity) context;
        onVerifyRule(INSTALL, null);
    }

    private void initTurBoLog(final Context context) {
        String site_id = CommonUtils.getSiteId(context);
        String ks_appid = String.valueOf(CommonUtils.getIntFromMateData(context, "BUER_KS_APPID"));
        String ks_app_name = String.valueOf(CommonUtils.getStringFromMateData(context, "BUER_KS_APP_NAME"));
        // If the metadata app id is empty or "0", the ks_appid string resource is used instead; an
        // empty app name likewise falls back to ks_app_name.
        if (TextUtils.isEmpty(ks_appid) || "0".equals(ks_appid)) {
            ks_appid = context.getString(RUtils.addRInfo(context, "string", "ks_appid"));
        }
        if (TextUtils.isEmpty(ks_app_name)) {
            ks_app_name = context.getString(RUtils.addRInfo(context, "string", "ks_app_name"));
        }
        Log.i(TAG, ks_appid + ", " + ks_app_name);
        // The site id is the channel, and the OAID proxy returns the current BaseInfo.gOAId
        // whenever it is asked.
        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context.getApplicationContext())
                .setAppId(ks_appid)
                .setAppChannel(site_id)
                .setAppName(ks_app_name)
                .setEnableDebug(Log.isDebuggable())
                .setOAIDProxy(new OAIDProxy() {
                    @Override
                    public String getOAID() {
                        return BaseInfo.gOAId;
                    }
                })
                .build());
        // After 1500 ms on the main thread, the install confirmation is sent only if the stored
        // ks_install value is still empty and b.x() is true. The flag is stored before the request
        // goes out, and onAppActive runs every time regardless.
        BeSdk.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty((String) SPUtils.get(BeSdk.getInstance().getApplication(), "ks_install", "")) && b.x()) {
                    SPUtils.put(BeSdk.getInstance().getApplication(), "ks_install", "ks_install");
                    reportSuc(INSTALL, null);
                }
                TurboAgent.onAppActive();
            }
        }, 1500);

        // The Activity stored in onCreateReport, not a parameter, is reported as resumed right
        // after init.
        TurboAgent.onPageResume(activity);
    }

    @Override
    public void onResumeReport(Activity activity) {
        // Uses the stored Activity rather than the argument, and skips when onCreateReport has not
        // stored one.
        if (this.activity != null)
            TurboAgent.onPageResume(this.activity);
    }

    @Override
    public void onPauseReport(Activity activity) {
        // The null check tests the argument, while the stored Activity is what gets passed to
        // super and TurboAgent.
        super.onPauseReport(this.activity);
        if (activity != null)
            TurboAgent.onPagePause(this.activity);
    }

    @Override
    public void onRegisterReport(Activity activity, String username) {
        // The name is stored before the verify request so that it is sent as user_name.
        this.username = username;
        onVerifyRule(LOGIN, null);
    }

    @Override
    public void onRegisterErrorReport(int code, String error) {

    }

    @Override
    public void onLoginReport(LoginReturn loginData) {
        // Only records the name for later requests; no event is sent on login.
        username = loginData.getInfo().getUname();
    }

    @Override
    public void submitExtendData(Activity activity, UserExtraData data) {
        super.submitExtendData(activity, data);
        // Data type 2 maps to role creation and 4 to role level, and the UserExtraData is passed
        // along to supply the role name or level.
        int type = data.getDataType();
        switch (type) {
            case 2:
                onVerifyRule(CREATE_ROLE, null, data);
                break;
            case 4:
                onVerifyRule(ROLE_LEVEL, null, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetOrderReport(PayParams pay) {

    }

    @Override
    public void onPayReport(PayParams pay, String payChannel, boolean isSuc) {
        // Only successful payments are verified. ext carries money and order_id as JSON, and a
        // JSONException skips any remaining fields but the partial JSON is still sent.
        if (!isSuc) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("money", pay.getPrice());
            json.put("order_id", pay.getOrderID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onVerifyRule(PAY, json.toString());
    }

    @Override
    public void onPayEmulatedReport(PayParams pay, String payChannel, boolean isSuc) {
        // Emulated payments skip verification and report the price to TurboAgent directly.
        TurboAgent.onPay(pay.getPrice());
    }

    private void onVerifyRule(final int type, final String ext) {
        // These events carry no UserExtraData; only the role events pass one.
        onVerifyRule(type, ext, null);
    }

    /**
     * Posts ad id, type, ext and user_name to the media report URL; a reply with null info or a
     * report value other than 1 stops here with only a log.
     */
    private void onVerifyRule(final int type, final String ext, final UserExtraData data) {
        HttpUtils.getInstance()
                .post()
                .url(BaseService.getMediaReportUrl())//请求接口
                .addParams("ad_id", AD_ID)
                .addParams("type", String.valueOf(type))
                .addParams("ext", ext)
                .addParams("user_name", username)
                .build()
                .execute(new Callback<MediaCheckResultWrapper>(MediaCheckResultWrapper.class) {
                    @Override
                    protected void onError(int ret, String msg, String requestId) {
                        Log.e(TAG, "type : " + getType(type) + "快手校验接口失败" + " , ret is : " + ret + "\n msg is :" + msg);
                    }

                    @Override
                    protected void onNext(MediaCheckResultWrapper resultWrapper) {
                        if (resultWrapper.getInfo() == null || resultWrapper.getInfo().getReport() != 1) {
                            Log.e("not report : " + getType(type));
                            return;
                        }
                        switch (type) {
                            case INSTALL:
                                //初始化
                                initTurBoLog(activity);
                                Log.i(TAG, "TurboAgent.init report suc" + " " + getType(type));
                                break;
                            case LOGIN:
                                TurboAgent.onRegister();
                                reportSuc(type, ext);
                                break;
                            case CREATE_ROLE:
                                // Only submitExtendData sends this type, and it always passes its
                                // data here.
                                TurboAgent.onGameCreateRole(data.getRoleName());
                                break;
                            case ROLE_LEVEL:
                                try {
                                    // The role level arrives as a string, so a non-numeric value
                                    // is caught and the upgrade report is skipped.
                                    TurboAgent.onGameUpgradeRole(Integer.parseInt(data.getRoleLevel()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case PAY:
                                // The amount reported is the money from the reply, not the
                                // PayParams price.
                                if (resultWrapper.getInfo() != null && resultWrapper.getInfo().getReport() == 1) {
                                    TurboAgent.onPay(resultWrapper.getInfo().getMoney());
                                    reportSuc(type, ext);
                                    Log.i(TAG, "TurboAgent.onPay report suc" + " " + getType(type));
                                } else {
                                    Log.i(TAG, "not allowed to TurboAgent.onPay" + getType(type));
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }


    /**
     * Confirms an approved event by signing an MD5 of a fixed prefix joined with the current time,
     * then posting that sign with the ad id, time, user name, type and ext.
     */
    private void reportSuc(final int type, String ext) {
        long currentTime = SDKParams.getCurrentTime();
        String sign = MD5.getMD5String("REPLACE_WITH_SIGN_KEY" + currentTime);
        HttpUtils.getInstance()
                .post()
                .url(BaseService.getMediaReportSuccUrl())
                .addParams("ad_id", AD_ID)
                .addParams("time", "" + currentTime)
                .addParams("user_name", username)
                .addParams("sign", sign)
                .addParams("type", String.valueOf(type))
                .addParams("ext", ext)
                .build()
                .execute(new Callback<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onError(int ret, String msg, String requestId) {
                        Log.e(TAG, "type : " + getType(type) + "result report fail" + " , ret is : " + ret + "\n msg is : " + msg);
                    }

                    @Override
                    protected void onNext(GetVerificationCodeResult result) {
                        // Only ret 1 is logged; any other reply is ignored without a message.
                        if (result.getRet() == 1) {
                            Log.i(TAG, "type : " + getType(type) + "result report suc");
                        }
                    }
                });

    }

    /**
     * Maps a type code to its log label, and unknown codes give an empty string.
     */
    private String getType(int type) {
        if (type == INSTALL) {
            return "初始化激活";
        } else if (type == LOGIN) {
            return "注册";
        } else if (type == CREATE_ROLE) {
            return "创角";
        } else if (type == ROLE_LEVEL) {
            return "升级";
        } else if (type == PAY) {
            return "支付购买";
        }
        return "";
    }
}
