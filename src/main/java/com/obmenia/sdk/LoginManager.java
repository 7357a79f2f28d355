/*
 * Drives account login: password login, an auto-login prompt for a remembered account, QQ or
 * WeChat login by open id, and the shared success handling. The password paths store a reply that
 * has info in BaseInfo.gSessionObj and then call onLoginSuccess. onLoginSuccess notifies BeSdk,
 * closes the "logindialog" fragment, may save the account, attaches the floating window and shows
 * a welcome toast. checkAutoLogin chooses between the auto-login popup and the login dialog;
 * declining the popup clears the flag and checks again, which then shows the dialog. thirdLogin
 * stores its reply and notifies BeSdk directly.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.BeSdk;
import com.obmenia.WeChatLoginInfo;
import com.obmenia.connect.SdkManager;
import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.dialog.RegisterQuickDialog;
import com.obmenia.sdk.dialog.callback.ActionCallback;
import com.obmenia.sdk.floatView.FloatWindow;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.ThirdLogin;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.net.utilss.MD5;
import com.obmenia.sdk.popup.AutoLoginPopup;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;

/**
 * 登录管理类
 */
public class LoginManager {

    private static LoginManager instance;
    /**
     * These three values are refreshed from CommonUtils on each onLoginSuccess call.
     */
    private String agentId;
    private String siteId;
    private String deviceParams;

    public static LoginManager getInstance() {
        if (null == instance) {
            instance = new LoginManager();
        }
        return instance;
    }

    private LoginManager() {
    }

    /**
     * 登录接口成功回调处理
     *
     * @param context
     * @param results
     */
    public void onLoginSuccess(Activity context, LoginReturn results, String userPassword, boolean remberUser, String channelId, boolean isAuto) {

        //通过回调接口返回登录结果
        BeSdk.getInstance().loginResult(results);
        // By this point the result has already gone to BeSdk, before any UI is dismissed or the
        // account is saved.
        agentId = CommonUtils.getAgentId(context);
        siteId = CommonUtils.getSiteId(context);
        deviceParams = CommonUtils.getDeviceParams(context);
        LoadingDialog.cancelDialogForLoading();
        //登录成功 取消loginDialog
        BaseDialogFragment loginDialog = (BaseDialogFragment) context.getFragmentManager().findFragmentByTag("logindialog");
        // Finds the dialog by the same "logindialog" tag that showLoginFragment uses.
        // dismissAllowingStateLoss lets this run even after the Activity has saved its state.
        if (null != loginDialog) {
            loginDialog.dismissAllowingStateLoss();
        }
        //保存用户信息
        if (!TextUtils.isEmpty(results.getInfo().getUname()) && !TextUtils.isEmpty(userPassword)) {
            // The account is written to AccountStore only on the Buer channel, and only when both
            // the returned user name and the password are non-empty. remberUser is passed along
            // unchanged.
            Log.e("no write ac");
            //登录成功保存账户和密码到本地
            if (SdkManager.isBuerChannel()) {
                AccountStore.saveAccount(context, results.getInfo().getUname(), userPassword, remberUser);
            }
        }
        // The floating window is attached only here, after a successful password or auto login.
        FloatWindow.getInstance().attach(context);

        //欢迎回来
        View view = LayoutInflater.from(context).inflate(RUtils.addRInfo("layout", "buer_dialog_swiaccountloading"), null);
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_loading_text"))).setText("亲爱的" + results.getInfo().getUname() + ",欢迎回来");
        // The welcome toast uses a custom layout looked up by name through RUtils and sits at the
        // top of the screen.
        final Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setView(view);
        toast.show();

        if (results.getInfo().getYs_wz_0001() != null) {
            Log.e("results.getYs_wz_0001().getLogin() : " + results.getInfo().getYs_wz_0001().getLogin());
            results.getInfo().getYs_wz_0001().getLogin();
        }
    }


    /**
     * 账号密码登录
     *
     * @param context
     * @param userName
     * @param userPassword
     * @param shouldAutoDismiss
     */
    public void login(final Context context, final String userName, final String userPassword, final boolean shouldAutoDismiss, final String channelId, String sessionId) {
        try {
            int passwordType = 1;
            // A password exactly 32 characters long is sent as type 2, and any other length as
            // type 1; an 8-character password, for example, gives type 1. A null password throws
            // here and ends in the catch below.
            if (userPassword.length() == 32) {
                passwordType = 2;
            }

            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("login")
                    .addParams("uname", userName)
                    .addParams("pwd", userPassword)
                    .addParams("phpsessid", sessionId)
                    .addParams("type", "" + passwordType)
                    .isShowprogressDia((Activity) context, true, "登陆中")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn results) {
                            if (results.getInfo() != null) {
                                // The session is stored whatever shouldAutoDismiss says. When it
                                // is false, the quick-register dialog and onLoginSuccess are both
                                // skipped, so BeSdk is not notified on this path.
                                BaseInfo.gSessionObj = results;

                                // Both steps run on BaseInfo.gContext, the Activity stored by
                                // initAppInfo, not on the context passed in. The remember flag
                                // comes from the "savepsd" preference and defaults to true.
                                if (shouldAutoDismiss) {
                                    //快速注册弹出框
                                    RegisterQuickDialog.showQuickDialog((Activity) BaseInfo.gContext, results.getInfo().getUname(), userPassword);
                                    //登录成功处理
                                    onLoginSuccess((Activity) BaseInfo.gContext, results, userPassword, (Boolean) SPUtils.get(BaseInfo.gContext, "savepsd", true), channelId, false);
                                }
                            } else {
                                ToastUtils.toastShow(context, "登录失败");
                            }
                        }

                        @Override
                        protected void onErrorJavaBean(LoginReturn loginReturn) {

                        }

                        @Override
                        protected void onErrorAfterToast(int code, String msg, String url) {
                            // An error reply only closes the loading dialog; no login state
                            // changes.
                            LoadingDialog.cancelDialogForLoading();
                        }
                    });
        } catch (Exception e) {
            // Any exception thrown while building or sending the request is only printed.
            e.printStackTrace();
        }
    }

    //自动登录检查
    public void checkAutoLogin(final Activity activity, final String channelId) {
        // The float is hidden first, even when the activity turns out to be unusable below.
        FloatWindow.getInstance().hideFloat();
        if (activity == null || activity.isFinishing()) {
            Log.i("activity is null or isFinishing");
            return;
        }
        //读取记住密码ID
        if ((Boolean) SPUtils.get(activity, "isautologin", false)
                && !TextUtils.isEmpty(RUtils.getStringKeyForValue(activity, "buer_account"))
                && !TextUtils.isEmpty(RUtils.getStringKeyForValue(activity, "buer_password"))
                && AccountStore.hasAccount(RUtils.getStringKeyForValue(activity, "buer_account"))
                ) {
            // Auto-login is offered only when all of these hold: the "isautologin" preference is
            // true, the stored account and password strings are both non-empty, and AccountStore
            // still has that account. Otherwise the login dialog path runs.
            autoLogin(activity, channelId);
        } else {
            FragmentManager fm = activity.getFragmentManager();
            BaseDialogFragment loginDialog = (BaseDialogFragment) fm.findFragmentByTag("logindialog");
            // If a dialog is already present under "logindialog", it is left alone, so repeated
            // checks do not stack dialogs.
            if (null == loginDialog) {
                try {
                    // LoginDialog is created by class name through reflection. Any exception while
                    // loading or creating it is caught and ignored, and then no dialog is shown.
                    BaseDialogFragment dialog = (BaseDialogFragment) Class.forName("com.obmenia.sdk.dialog.LoginDialog").newInstance();
                    showLoginFragment(fm, dialog);
                } catch (Exception e) {
                }
            }
        }
    }

    //账号自动登录
    private void autoLogin(final Activity activity, final String channelId) {
        AutoLoginPopup noticeAutoLoginDialog = new AutoLoginPopup(activity);
        noticeAutoLoginDialog.setActionCallback(new ActionCallback() {
            @Override
            public void onPositive() {
                final String userName = RUtils.getStringKeyForValue(activity, "buer_account");
                final String userPassword = RUtils.getStringKeyForValue(activity, "buer_password");
                int passwordType = 1;
                // Same password-type rule as login: 32 characters gives type 2, anything else type
                // 1.
                if (userPassword.length() == 32) {
                    passwordType = 2;
                }

                // Unlike login, this request sends no phpsessid and shows no progress dialog.
                HttpUtils.getInstance()
                        .postBASE_URL()
                        .addDo("login")
                        .addParams("uname", userName)
                        .addParams("pwd", userPassword)
                        .addParams("type", "" + passwordType)
                        .build()
                        .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                            @Override
                            protected void onNext(LoginReturn results) {
                                if (results.getInfo() != null) {
                                    BaseInfo.gSessionObj = results;
                                    // Auto-login always passes remberUser true and isAuto true to
                                    // onLoginSuccess.
                                    LoginManager.getInstance().onLoginSuccess(activity, results, userPassword, true, channelId, true);
                                } else {
                                    ToastUtils.toastShow(activity, "登录失败");
                                }
                            }

                            @Override
                            protected void onErrorJavaBean(LoginReturn loginReturn) {

                            }

                            @Override
                            protected void onErrorAfterToast(int code, String msg, String url) {
                                LoadingDialog.cancelDialogForLoading();
                            }
                        });
            }

            @Override
            public void onNegative() {
                FloatWindow.getInstance().hideFloat();
                // Clearing "isautologin" before calling checkAutoLogin again makes that call show
                // the login dialog instead of this popup. When the buer_ISTENCENT metadata is
                // true, nothing more is shown here.
                SPUtils.put(activity, "isautologin", false);
                if (!CommonUtils.getBooleanFromMateData(activity, "buer_ISTENCENT")) {
                    //取消自动登录 走正常登录逻辑
                    checkAutoLogin(activity, channelId);
                }
            }
        });
        noticeAutoLoginDialog.setOutsideTouchable(false);
        noticeAutoLoginDialog.showPopup();
    }

    private void showLoginFragment(FragmentManager fMgr, BaseDialogFragment f) {
        // The fragment is added only if it is not already added, visible or being removed.
        if (f != null && !f.isAdded() && !f.isVisible() && !f.isRemoving()) {
            // On API 24 and up, commitNowAllowingStateLoss applies the add at once. Older versions
            // commit and then execute pending transactions. Either way,
            // findFragmentByTag("logindialog") finds the dialog once this returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fMgr.beginTransaction().add(f, "logindialog").commitNowAllowingStateLoss();
            } else {
                fMgr.beginTransaction().add(f, "logindialog").commitAllowingStateLoss();
                fMgr.executePendingTransactions();
            }
        }
    }

    /**
     * 第三方登录
     */
    public void thirdLogin(final Context context, WeChatLoginInfo loginInfo) {
        final String openid = loginInfo.getOpenId();
        String loginType;
        //258 为QQ登录，其余按微信处理
        if (loginInfo.getLoginType() == 258) {
            loginType = "qq";
        } else {
            loginType = "wechat";
        }
        // loginSign applies MD5 twice: first to openid followed by loginType, then to that result
        // followed by a fixed suffix. For example, QQ login hashes openid + "qq".
        String loginSign = MD5.getMD5String(MD5.getMD5String(openid + loginType) + "YOUR_LOGIN_SIGN_SALT");

        HttpUtils.getInstance()
                .postTHIRD_LOGIN_URL()
                .addParams("openId", openid)
                .addParams("loginType", loginType)
                .addParams("loginSign", loginSign)
                .build()
                .execute(new CallBackAdapter<ThirdLogin>(ThirdLogin.class) {
                    @Override
                    protected void onNext(ThirdLogin results) {
                        // The reply is stored and handed to BeSdk without checking its info and
                        // without onLoginSuccess. On this path no dialog is dismissed, no float
                        // window is attached and no welcome toast is shown.
                        BaseInfo.gSessionObj = results;
                        BeSdk.getInstance().loginResult(results);
                    }
                });
    }
}
