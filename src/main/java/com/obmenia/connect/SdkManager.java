/*
 * One lazily created instance keeps the game's activity, callback, last pay params and init state
 * that its methods share. init runs once: it sets up application-level state if the host skipped
 * it, registers ResultListener, and only after the guideline is accepted starts third-party setup,
 * the pay-query worker and the domain request, whose first answer sets initDone and the init code.
 * A login called before then is remembered and replayed, and a later init only posts the stored
 * code again. Logout and pay talk to the server and report through BeSdk.onResult, which
 * ResultListener turns into game callbacks.
 */
package com.obmenia.connect;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;

import com.obmenia.BeApplication;
import com.obmenia.BeSdk;
import com.obmenia.DomainManager;
import com.obmenia.EmptyUserCallback;
import com.obmenia.PayParams;
import com.obmenia.SDKCallBack;
import com.obmenia.UserExtraData;
import com.obmenia.WeChatLoginInfo;
import com.obmenia.channel.ThirdPartySdk;
import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.LoginManager;
import com.obmenia.sdk.dialog.ExitDialog;
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.floatView.FloatWindow;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.permission.ProtocolGuideline;
import com.obmenia.sdk.service.PayQueryThread;
import com.obmenia.sdk.utils.AppContextHolder;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.oauth.PlatformManager;
import com.obmenia.sdk.versionupdates.UpdateChecker;
import com.obmenia.sdk.widget.LoadingDialog;

import de.greenrobot.event.EventBus;

/**
 * 连接游戏与 SDK：初始化、登录、注销、支付、退出和生命周期转发。
 * 所有结果都经 BeSdk 的 UserCallback 回到这里，再在主线程交给游戏的 SDKCallBack：
 * 登录成功 onLoginResult，8 onLogoutResult，10/11/33 onPayResult。
 */
public class SdkManager {
    private static SdkManager instance;

    /**
     * The activity from the latest init or login call; the deferred login replay and the float
     * window attach both use it.
     */
    private Activity activity;
    /**
     * Kept across calls: an init with a null callback leaves the earlier one in place.
     */
    private SDKCallBack callback;
    /**
     * Set by each accepted pay call before the order request; ResultListener uses it to report a
     * code 10 payment.
     */
    private PayParams payParams;
    private PayQueryThread worker;
    /**
     * Set before any asynchronous work so a second init while the guideline or domain request is
     * pending returns at once.
     */
    private boolean initStarted;
    private boolean initDone;
    /**
     * 0 until init completes, then 1 when the domain came from the network and 2 otherwise.
     */
    private int initCode;
    /**
     * Set when login is called before init finishes; several such calls lead to a single replayed
     * login.
     */
    private boolean pendingLogin;
    /**
     * elapsedRealtime in milliseconds of the last handled exit; 0 means none yet.
     */
    private long lastExitTime;
    private final ResultListener resultListener = new ResultListener();

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    private SdkManager() {
    }

    /**
     * 自有账号和支付体系的包，即没有渠道用户插件（com.obmenia.third.UserAdapter）
     */
    public static boolean isBuerChannel() {
        // Before the user plugin is loaded hasPlugin is false, so this also returns true until
        // ThirdPartySdk.init has run.
        return !ThirdPartySdk.getInstance().hasPlugin();
    }

    /**
     * 官方包：自有体系且渠道号为默认的 1
     */
    public static boolean isOfficialChannel() {
        // Written as a constant equals so a null channel gives false rather than throwing.
        return isBuerChannel() && "1".equals(BeApi.getChannel());
    }

    public void init(final Activity activity, final Bundle savedInstanceState, SDKCallBack callback) {
        if (callback != null) {
            this.callback = callback;
        }
        this.activity = activity;
        // A completed init only posts the stored code again; the callback and activity were still
        // updated above, so the newest ones receive it.
        if (initDone) {
            postInitResult();
            return;
        }
        if (initStarted) {
            // Init is in progress; its result will later go to the callback just stored.
            return;
        }
        initStarted = true;

        // Hosts that do not use BeApplication get the application-level setup here.
        Application app = activity.getApplication();
        // No SDK params means the application attach step never ran, so it is done here with the
        // application as both arguments.
        if (BeSdk.getInstance().getSDKParams() == null) {
            BeSdk.getInstance().onAppAttachBaseContext(app, app);
        }
        if (AppContextHolder.getContext() == null) {
            BeSdk.getInstance().onAppCreate(app);
        }
        BeSdk.getInstance().setContext(activity);
        // 必须在任何网络请求之前
        ControlCenter.getInstance().initAppInfo(activity);
        // Registered before any plugin or request can produce a result, so none is lost.
        BeSdk.getInstance().setSDKListener(resultListener);

        // Nothing reaches the network or an outside SDK before the guideline is accepted.
        Runnable requestDomain = new Runnable() {
            @Override
            public void run() {
                // Third-party setup runs before BeSdk.onCreate, and requestDomain runs last, after
                // the worker and log reporter are ready.
                BeSdk.getInstance().initThird(activity);
                BeSdk.getInstance().onCreate(activity, savedInstanceState);
                // Started now: the worker drops tasks until its looper is ready.
                worker = new PayQueryThread("buer-pay-query");
                worker.start();
                LogReporter.getInstance().bindContext(activity);
                requestDomain();
            }
        };
        // Below M, BeApi has already shown the guideline, so it runs at once.
        ProtocolGuideline.show(activity, requestDomain);
    }

    private void requestDomain() {
        DomainManager.getInstance().init(activity, new DomainManager.InitCallback() {
            @Override
            public void onResult(boolean fromNet) {
                // The domain manager may report more than once; only the first result counts.
                if (initDone) {
                    return;
                }
                initDone = true;
                // For example, a domain list fetched from the network gives code 1 and triggers
                // the update check; any other answer gives 2.
                initCode = fromNet ? 1 : 2;
                Log.i("sdk init result " + initCode);
                if (fromNet) {
                    UpdateChecker.getInstance().check(activity);
                }
                // The deferred login starts before the game hears the init result, using the
                // activity stored by that login call.
                if (pendingLogin) {
                    pendingLogin = false;
                    login(activity);
                }
                postInitResult();
            }
        });
    }

    private void postInitResult() {
        // The code is read now, but callback is read when the runnable runs, so a callback set in
        // between receives it; with no callback the result is dropped.
        final int code = initCode;
        BeSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitResult(code);
                }
            }
        });
    }

    public void login(final Activity activity) {
        // Stored even when the login is deferred, so the replay in requestDomain uses this
        // activity.
        this.activity = activity;
        if (!initDone) {
            pendingLogin = true;
            return;
        }
        BeSdk.getInstance().setContext(activity);
        // A channel build hands login to its plugin; none of the branches below run for it.
        if (!isBuerChannel()) {
            ThirdPartySdk.getInstance().login();
            return;
        }
        final PlatformManager platformManager = PlatformManager.getInstance();
        if (platformManager.isConfigured()) {
            // QQ/微信登录：先登记结果回调，再走自动登录或弹出登录方式选择
            platformManager.login(activity, new PlatformManager.LoginCallback() {
                @Override
                public void onLoginSuccess(WeChatLoginInfo info) {
                    LoginManager.getInstance().thirdLogin(activity, info);
                }

                @Override
                public void onLoginFailure(WeChatLoginInfo info) {
                    platformManager.tryAutoLogin(activity);
                }
            });
            platformManager.tryAutoLogin(activity);
        } else if (CommonUtils.getBooleanFromMateData(activity, Constants.buer_ISTENCNET)) {
            // The tag check keeps repeated login calls from stacking a second dialog.
            if (activity.getFragmentManager().findFragmentByTag("logindialog") == null) {
                new LoginDialog_tencent().show(activity.getFragmentManager(), "logindialog");
            }
        } else {
            // Without a configured platform or the metadata flag, login falls back to the
            // own-account auto-login for BaseInfo.gChannelId.
            LoginManager.getInstance().checkAutoLogin(activity, BaseInfo.gChannelId);
        }
    }

    public void logout(final Activity activity) {
        // Channel builds log out through the plugin, with no server call here.
        if (!isBuerChannel()) {
            ThirdPartySdk.getInstance().logout();
            return;
        }
        HttpUtils.getInstance().postBASE_URL()
                .addDo("unlogin")
                .isShowprogressDia(activity, true, "正在注销")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn lr) {
                        // Code 8 goes to ResultListener, which hides the float, clears platform
                        // auto-login and tells the game; the stored isautologin flag is set false
                        // next.
                        BeSdk.getInstance().onResult(8, "logout success");
                        SPUtils.put(activity, "isautologin", false);
                    }
                });
    }

    public void exit(Activity activity) {
        // The back key reaches here twice (onKeyDown and onBackPressed); one exit per second.
        long now = SystemClock.elapsedRealtime();
        // For example, with exits at 5000 ms and 5400 ms the second is dropped, while one at 6100
        // ms is handled.
        if (lastExitTime != 0 && now - lastExitTime < 1000) {
            return;
        }
        // Updated before choosing a branch, so even an exit the game ignores blocks another for
        // one second.
        lastExitTime = now;
        // A channel plugin without exit support falls through to the game callback or the built-in
        // dialog.
        if (!isBuerChannel() && ThirdPartySdk.getInstance().isSupportMethod("exit")) {
            ThirdPartySdk.getInstance().exit();
        } else if (callback != null) {
            // With a callback the game decides how to exit; the SDK dialog appears only when none
            // is set.
            callback.onExitResult(true);
        } else if (activity.getFragmentManager().findFragmentByTag("exitDialog") == null) {
            new ExitDialog().show(activity.getFragmentManager(), "exitDialog");
        }
    }

    /**
     * 上报角色数据到 SDK 服务器
     */
    public void reportUserData(UserExtraData data) {
        // A missing user still sends the report, with null uid and uname; data itself must not be
        // null.
        SDKUser user = BeSdk.getInstance().getUser();
        HttpUtils.getInstance().postREPORT_URL()
                .addDo("role")
                .addParams("uid", user != null ? user.getUserID() : null)
                .addParams("uname", user != null ? user.getUsername() : null)
                .addParams("dataType", String.valueOf(data.getDataType()))
                .addParams("roleId", data.getRoleID())
                .addParams("roleName", data.getRoleName())
                .addParams("roleLevel", data.getRoleLevel())
                .addParams("serverId", data.getServerID())
                .addParams("serverName", data.getServerName())
                .addParams("moneyNum", data.getMoneyNum())
                .addParams("vip", data.getVip())
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    // Success and failure are only logged; the game gets no callback for this
                    // report.
                    @Override
                    protected void onNext(BaseData result) {
                        Log.i("role data reported");
                    }

                    @Override
                    protected void onError(int code, String msg, String requestId) {
                        Log.e("role data report failed: " + code + " " + msg);
                    }
                });
    }

    /**
     * 下单后交给 ControlCenter 选择支付方式；PayDialog 通过 getPayParams 读取本次参数。
     */
    public void pay(final Activity activity, final PayParams payParams) {
        final SDKUser user = BeSdk.getInstance().getUser();
        // Without a logged-in user the game gets code 11 first and then the login flow starts.
        if (user == null) {
            BeSdk.getInstance().onResult(11, "not logged in");
            login(activity);
            return;
        }
        // While the pay dialog is already showing the call is ignored and no result code is sent.
        if (Constants.TWPAYDIALOGSHOWING) {
            return;
        }
        // Stored before the order request, so it stays set even when the order fails.
        this.payParams = payParams;
        // The game's orderID is the order id that PayDialog and the pay query send as "oi".
        HttpUtils.getInstance().postLOGIN_URL()
                .addDo("order")
                .addParams("uname", user.getUsername())
                .addParams("oi", payParams.getOrderID())
                .addParams("oiM", "" + (int) payParams.getPrice())
                .addParams("server_id", payParams.getServerId())
                .addParams("server_name", payParams.getServerName())
                .addParams("role_id", payParams.getRoleId())
                .addParams("role_name", payParams.getRoleName())
                .addParams("product_id", payParams.getProductId())
                .addParams("product_name", payParams.getProductName())
                .addParams("product_desc", payParams.getProductDesc())
                .addParams("ext", payParams.getExtension())
                .isShowprogressDia(activity, true, "正在下单")
                .build()
                .execute(new CallBackAdapter<PayOrderResult>(PayOrderResult.class) {
                    @Override
                    protected void onNext(PayOrderResult result) {
                        // A response without order info counts as a failed order.
                        if (result.getInfo() == null) {
                            BeSdk.getInstance().onResult(11, "下单失败");
                            return;
                        }
                        // From here ControlCenter picks the payment method with the server's order
                        // result.
                        ControlCenter.getInstance().pay(activity, payParams, result);
                    }

                    @Override
                    protected void onErrorAfterToast(int code, String msg, String requestId) {
                        // Runs after the error toast; the server's message goes to BeSdk with code
                        // 11.
                        BeSdk.getInstance().onResult(11, msg);
                    }
                });
    }

    public PayParams getPayParams() {
        return payParams;
    }

    /**
     * Null until the guideline is accepted and the worker thread is started in init.
     */
    public PayQueryThread getWorker() {
        return worker;
    }

    public void startGameCenter() {
        // Own-account builds have no game center, so nothing happens for them.
        if (!isBuerChannel()) {
            ThirdPartySdk.getInstance().startGameCenter("");
        }
    }

    public void onStart(Activity activity) {
        BeSdk.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        BeSdk.getInstance().onPause(activity);
        LogReporter.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        BeSdk.getInstance().onResume(activity);
        LogReporter.getInstance().onResume(activity);
    }

    public void onNewIntent(Intent intent) {
        BeSdk.getInstance().onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        BeSdk.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        BeSdk.getInstance().onDestroy(activity);
        // The float and loading dialog are tied to this activity and are closed with it.
        FloatWindow.getInstance().hideFloat();
        LoadingDialog.cancelDialogForLoading();
    }

    public void onRestart(Activity activity) {
        BeSdk.getInstance().onRestart(activity);
    }

    public void onConfigurationChanged(Configuration configuration) {
        // BeApplication already forwards the change; plugins must not see it twice.
        if (!(BeSdk.getInstance().getApplication() instanceof BeApplication)) {
            BeSdk.getInstance().onConfigurationChanged(configuration);
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        BeSdk.getInstance().onSaveInstanceState(bundle);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        // Platform login results are passed on only after init has started.
        if (initStarted) {
            PlatformManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        BeSdk.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * The single listener registered with BeSdk; it maps every result to the game's callback.
     */
    private class ResultListener extends EmptyUserCallback {

        @Override
        public void onUserResult(final SDKUser user, boolean success) {
            // success false means the game is not to be told
            if (!success) {
                return;
            }
            // LoginEvent(1) is posted on the calling thread, before the main-thread hop to the
            // game callback.
            EventBus.getDefault().post(new LoginEvent(1));
            BeSdk.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Own-account login attaches the float itself; this covers the QQ/WeChat path.
                    if (isBuerChannel() && activity != null && !FloatWindow.getInstance().isShowing()) {
                        FloatWindow.getInstance().attach(activity);
                    }
                    if (callback != null) {
                        callback.onLoginResult(user);
                    }
                }
            });
        }

        @Override
        public void onError(final int code, String desc) {
            Log.i("sdk result " + code + " " + desc);
            // Only 8, 10, 11 and 33 reach the game; any other code is logged and dropped by the
            // default branch.
            switch (code) {
                case 8:
                    FloatWindow.getInstance().hideFloat();
                    LogReporter.getInstance().logout();
                    PlatformManager.getInstance().clearAutoLogin(BeSdk.getInstance().getApplication());
                    break;
                case 10:
                    // payParams is null when pay was never called in this process, and then no pay
                    // report is sent.
                    if (payParams != null) {
                        LogReporter.getInstance().reportPayResult(payParams, BaseInfo.PayType, true);
                    }
                    break;
                case 11:
                case 33:
                    break;
                default:
                    return;
            }
            BeSdk.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback == null) {
                        return;
                    }
                    // Code 8 is a logout; 10, 11 and 33 are pay results.
                    if (code == 8) {
                        callback.onLogoutResult(code);
                    } else {
                        callback.onPayResult(code);
                    }
                }
            });
        }
    }
}
