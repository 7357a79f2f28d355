/*
 * Lazily created singleton that holds shared SDK state (loaded config, current user, current
 * activity, main-thread handler) and fans events out to registered listeners. BeApplication calls
 * onAppAttachBaseContext and then onAppCreate. Activity lifecycle methods such as onCreate and
 * onResume are relayed, in registration order, to every MainActivityCallback, and the launcher
 * variants to every LauncherActivityCallback. loginResult and onLoginResult store an SDKUser and
 * notify every UserCallback, and onResult relays error codes the same way. onLoginResult also
 * reports to one optional auth listener and falls back to a toast and dialog when the request
 * fails.
 */
package com.obmenia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.dialog.CommonDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.ExtLoginResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.net.http.Callback;
import com.obmenia.sdk.utils.AppContextHolder;
import com.obmenia.sdk.utils.ClassInvokeUtils;
import com.obmenia.sdk.utils.ConfigFileCleaner;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.MDIDHelper;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.utils.crash.CrashHandler;
import com.obmenia.sdk.widget.LoadingDialog;
import com.obmenia.thirdparty.PluginManager;
import com.obmenia.thirdparty.ThirdPartySdk;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@Keep
public class BeSdk {

    /**
     * Created on the first getInstance call and never cleared in this class, so state such as user
     * lasts for the whole process.
     */
    private static BeSdk instance;
    /**
     * Filled by PluginLoader in onAppAttachBaseContext; getSDKParams returns null if called before
     * that.
     */
    private SDKParams developInfo;
    /**
     * 登录回调监听
     */
    private List<UserCallback> listeners;
    /**
     * Set only through the deprecated setContext and null until then; loginResult, onLoginResult
     * and showCommonDialog all read it.
     */
    private Activity context;
    public Application application;
    /**
     * Replaced by loginResult and by a successful onLoginResult reply, and reset to null when
     * onResult receives code 8.
     */
    private SDKUser user = null;
    private Handler mainThreadHandler;
    /**
     * Relay methods walk these lists in the order listeners were added; the capacity of 1 only
     * sizes the initial array.
     */
    private List<MainActivityCallback> activityCallbacks;
    private List<LauncherActivityCallback> launcherActivityCallbacks;


    @Keep
    public static BeSdk getInstance() {
        // Creation is unsynchronized; in the shown code the first call comes from
        // BeApplication.attachBaseContext on the main thread.
        if (instance == null) {
            instance = new BeSdk();
        }
        return instance;
    }

    private BeSdk() {
        listeners = new ArrayList<>();
        // Bound to the main looper, so anything posted through it runs on the UI thread whichever
        // thread builds the singleton.
        mainThreadHandler = new Handler(Looper.getMainLooper());
        activityCallbacks = new ArrayList<>(1);
        launcherActivityCallbacks = new ArrayList<>(1);
    }

    @Keep
    public SDKParams getSDKParams() {
        return developInfo;
    }

    @Keep
    public Application getApplication() {
        // Before onAppCreate stores the application, falls back to the AppContextHolder context
        // and caches it; that context must be an Application or the cast throws
        // ClassCastException.
        if (application == null) {
            application = (Application)AppContextHolder.getContext();
        }
        return application;
    }

    @Keep
    public SDKUser getUser() {
        return user;
    }

    @Keep
    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    /**
     * 添加用户监听
     *
     * @param listener
     */
    public void setSDKListener(UserCallback listener) {
        // Ignores null and an already added listener, compared by equals, so registering twice
        // never doubles notifications; this class offers no way to remove one.
        if (listeners.contains(listener) || listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 添加活动监听
     *
     * @param listener
     */
    @Keep
    public void setActivityCallback(MainActivityCallback listener) {
        // Same filtering as setSDKListener; the order of addition fixes the order in which each
        // relayed lifecycle event reaches the callbacks.
        if (activityCallbacks.contains(listener) || listener == null) {
            return;
        }
        activityCallbacks.add(listener);
    }

    /**
     * 添加外部入口启动activity监听
     *
     * @param listener
     */
    @Keep
    public void setLauncherActivityCallbacks(LauncherActivityCallback listener) {
        if (launcherActivityCallbacks.contains(listener) || listener == null) {
            return;
        }
        launcherActivityCallbacks.add(listener);
    }

    @Keep
    public void onAppCreate(Application application) {
        // The application is stored and put in AppContextHolder before the CrashHandler,
        // MDIDHelper and LogReporter setup, so anything they read from the holder is already set.
        this.application = application;
        // application 上下文
        AppContextHolder.setContext(application);
        CrashHandler.getInstance().init(application);
        MDIDHelper.Companion.init(application);
        LogReporter.getInstance().init(application);
    }

    @Keep
    public void onAppAttachBaseContext(Application application, Context context) {
        // Runs from attachBaseContext, before Application.onCreate, so the config is loaded and
        // Log initialized before onAppCreate.
        developInfo = PluginLoader.getInstance().loadConfig(context);
        ClassInvokeUtils.closeAndroidPDialog();
        Log.init(application);
    }

    @Deprecated
    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * 尽快初始化第三方SDK
     *
     * @param context
     */
    @Keep
    public void initThird(Activity context) {
        // ThirdPartySdk is initialized before the plugins; an exception from either is printed and
        // swallowed, so a failure in the first skips initPlugins and the caller gets no signal.
        try {
            ThirdPartySdk.getInstance().init(context);
            PluginManager.getInstance().initPlugins();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在UI线程执行
     *
     * @param runnable
     */
    @Keep
    public void runOnMainThread(Runnable runnable) {
        // Posts instead of running directly, so the runnable runs later on the UI thread even when
        // the caller is already on it.
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        }
    }

    @Deprecated
    @Keep
    public Activity getActivity() {
        return context;
    }

    /**
     * 登录SDK结果
     *
     * @param code
     */
    @Keep
    public void onResult(int code, String msg) {
        // Code 8 clears the stored user before any listener is told, so getUser returns null
        // inside the onError calls for that code; other codes leave the user alone.
        if (code == 8) {
            user = null;
        }
        for (UserCallback listener : listeners) {
            listener.onError(code, msg);
        }
    }

    /**
     * 登录自己服务器成功
     *
     * @param lr
     */
    public void loginResult(LoginReturn lr) {
        // Copies uid, name, fcm, bind-phone and the session id (stored as token) from the reply
        // into a new SDKUser; lr.getInfo() must not be null.
        SDKUser user = new SDKUser();
        user.setUserID(lr.getInfo().getUid());
        user.setUsername(lr.getInfo().getUname());
        user.setFcm(lr.getInfo().getFcm());
        user.setBindPhone(lr.getInfo().getBindPhone());
        user.setToken(lr.getSessionId());
        // The user is stored before login recording and notification, so listeners calling getUser
        // see it; each listener gets true as the second argument.
        this.user = user;
        LogReporter.getInstance().recordLogin(lr);
        LogReporter.getInstance().bindContext(context);
        for (UserCallback listener : listeners) {
            listener.onUserResult(user, true);
        }
    }

    /**
     * 验证第三方服务器后回调
     *
     * @param extension 扩展字段，由第三方服务器返回，登录自己后台时，带上extension
     */
    @Keep
    public void onLoginResult(String extension, boolean callBackToCp) {
        // Posts the extension to the extLogin endpoint with a progress dialog on the current
        // activity; getActivity must be non-null here because the dialog text comes from its
        // resources. callBackToCp goes both to the dialog setup and to each UserCallback on
        // success.
        HttpUtils.getInstance().postBASE_URL().addDo("extLogin")
                .addParams("extension", extension)
                .isShowprogressDia(getActivity(), callBackToCp, getActivity().getString(RUtils.addRInfo("string", "buer_serverentering")))
                .build()
                .execute(new Callback<ExtLoginResult>(ExtLoginResult.class) {
                    @Override
                    protected void onNext(ExtLoginResult extLoginBean) {
                        // The loading dialog is closed first in both onNext and onError, before
                        // any listener runs.
                        LoadingDialog.cancelDialogForLoading();
                        // A reply without info counts as failure: the auth listener gets authSucc
                        // false and a null bean, no UserCallback is told, and the stored user
                        // stays unchanged.
                        if (extLoginBean.getInfo() != null) {
                            // The user is stored first, then the single auth listener is told,
                            // then each UserCallback.
                            user = extLoginBean.getInfo();
                            if (onAuthResult != null) {
                                onAuthResult.onAuthResult(true, extLoginBean.getRet(), extLoginBean.getMsg(), extLoginBean);
                            } else {
                                Log.i("onAuthResult listener is null");
                            }
                            for (UserCallback listener : listeners) {
                                Log.i("onAuthResult now");
                                listener.onUserResult(extLoginBean.getInfo(), callBackToCp);
                            }
                        } else {
                            Log.e("extLoginBean.getInfo is null");
                            if (onAuthResult != null) {
                                onAuthResult.onAuthResult(false, extLoginBean.getRet(), "接口请求错误,extLoginBean.getInfo() is null", null);
                            } else {
                                Log.e("接口请求错误,onAuthResult listener is null");
                            }
                        }
                    }

                    @Override
                    public void onErrorData(int errorCode, String msg, String requestId, String data) {

                    }

                    @Override
                    protected void onError(int code, String errorMsg, String requestId) {
                        LoadingDialog.cancelDialogForLoading();
                        Log.e("接口请求错误onError：" + errorMsg);
                        // When an auth listener is set it alone handles the error; the toast and
                        // dialog appear only without one.
                        if (onAuthResult != null) {
                            onAuthResult.onAuthResult(false, code, errorMsg, null);
                        } else {
                            // Appends the request id on its own line when present: errorMsg
                            // "timeout" with requestId "r1" gives "timeout\nrequestId : r1", while
                            // an empty id leaves errorMsg alone.
                            final String msg = TextUtils.isEmpty(requestId) ? errorMsg : (errorMsg + "\nrequestId : " + requestId);
                            ToastUtils.toastLongShow(context, msg);
                            showCommonDialog(code, msg);
                        }
                    }
                });
    }

    public void showCommonDialog(int code, String msg) {
        // Without an activity there is no FragmentManager to show the dialog, so nothing happens.
        if (context == null) {
            return;
        }
        final CommonDialog dialog = CommonDialog.getInstance();
        dialog.setTitle("温馨提示")
                .setContent("亲爱的玩家，您好！登录异常[" + code + ":" + msg + "]，请尽快联系客服协助解决。")
                .setShowOneBtn(true)
                .setDiaCancelable(false)
                .setClickTitleListern(new View.OnClickListener() {
                    // Per-dialog tap state: the time of the last counted title tap, with 0 meaning
                    // none yet, and how many quick taps in a row have been counted.
                    long clickTime = 0;
                    int clickCount = 0;

                    @Override
                    public void onClick(View v) {
                        long curTime = System.currentTimeMillis();
                        // The first tap starts a run at count 1.
                        if (clickTime <= 0) {
                            clickTime = System.currentTimeMillis();
                            clickCount++;
                        } else {
                            // A tap under 600 ms after the previous counted one extends the run;
                            // taps at 0, 400, 800, 1200, 1600 and 2000 ms reach counts 1 to 6.
                            // Count 4 shows a warning toast, and count 6 clears the local game
                            // config and place files, shows a toast and dismisses the dialog.
                            if (curTime - clickTime < 600) {
                                clickTime = System.currentTimeMillis();
                                clickCount++;
                                Log.e("aaaaa", clickCount + "");
                                if (clickCount == 6) {
                                    ConfigFileCleaner.clearGameConfigFile(context);
                                    ConfigFileCleaner.clearGamePlaceFile(context);
                                    Toast.makeText(context, "您已删除本地广告位和渠道位", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else if (clickCount == 4) {
                                    Toast.makeText(context, "您即将删除本地广告位和渠道位", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A gap of 600 ms or more resets both fields without counting this
                                // tap, so the next tap starts a new run at 1.
                                clickTime = 0;
                                clickCount = 0;
                            }

                        }
                    }
                });
        // Shown with the tag "onAuthResult" through the activity's platform FragmentManager.
        dialog.show(context.getFragmentManager(), "onAuthResult");
    }

    /**
     * Outcome hook for onLoginResult: success carries the server's ret, msg and bean, while
     * failure carries the ret or HTTP error code, a message and a null bean.
     */
    @Keep
    public interface onThirdSDKAuthResultListener {
        void onAuthResult(boolean authSucc, int code, String msg, ExtLoginResult extLoginResultBean);
    }

    /**
     * Only one listener is held; setOnAuthResultListener replaces the earlier one, and setting
     * null brings back the toast-and-dialog fallback on request errors.
     */
    private onThirdSDKAuthResultListener onAuthResult;

    @Keep
    public void setOnAuthResultListener(onThirdSDKAuthResultListener listener) {
        this.onAuthResult = listener;
    }

    /**
     * Each relay below passes the event unchanged to every registered callback in order; an
     * exception thrown by one callback ends the loop, so later callbacks miss that event.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onActivityResult(requestCode,resultCode, data);
            }
        }
    }

    public void onBackPressed(){
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onBackPressed();
            }
        }
    }

    public void onLauncherCreate(Activity activity) {
        try {
            // Loads the launcher class by name and builds it with the activity only for the
            // constructor's effects, discarding the instance; a missing class or a failing
            // constructor just logs the exception message.
            Class clazz = Class.forName("com.obmenia.third.TLauncherActivity");
            Constructor ctr = clazz.getDeclaredConstructor(Activity.class);
            ctr.newInstance(activity);
        } catch (Exception e) {
            Log.i(e.getMessage());
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onCreate(activity,savedInstanceState);
            }
        }
    }

    public void onStart(Activity activity) {
        // The ClassInvokeUtils call comes before the relay, so it runs even when no callback is
        // registered.
        ClassInvokeUtils.resumeUnityPlayer(activity);
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onStart(activity);
            }
        }
    }

    public void onPause(Activity activity) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onPause(activity);
            }
        }
    }

    /**
     * Launcher events use their own list, so MainActivityCallback instances never receive them.
     */
    public void onLauncherResume(Activity activity) {
        if (launcherActivityCallbacks != null) {
            for (LauncherActivityCallback activityCallback :
                    launcherActivityCallbacks) {
                activityCallback.onResume(activity);
            }
        }
    }

    public void onResume(Activity activity) {
        // As in onStart, the ClassInvokeUtils call runs before the callbacks are relayed.
        ClassInvokeUtils.resumeCocos2dx(activity);
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onResume(activity);
            }
        }
    }

    public void onLauncherNewIntent(Intent intent) {
        if (launcherActivityCallbacks != null) {
            for (LauncherActivityCallback activityCallback :
                    launcherActivityCallbacks) {
                activityCallback.onNewIntent(intent);
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onNewIntent(intent);
            }
        }
    }

    public void onStop(Activity activity) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onStop(activity);
            }
        }
    }

    public void onDestroy(Activity activity) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onDestroy(activity);
            }
        }
    }

    /**
     * Also reached from BeApplication.onConfigurationChanged, so callbacks see application-level
     * configuration changes through this same method.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onSaveInstanceState(bundle);
            }
        }
    }

    public void onRestart(Activity activity) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onRestart(activity);
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (activityCallbacks != null) {
            for (MainActivityCallback activityCallback :
                    activityCallbacks) {
                activityCallback.onWindowFocusChanged(hasFocus);
            }
        }
    }
}
