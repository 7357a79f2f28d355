/*
 * Exposes SDK actions to page JavaScript. Each void bridge method logs its name and posts the real
 * BeApi call to the activity's UI thread through runOnUi, so the call returns to JavaScript before
 * the work runs. pay and submitRoleData parse their JSON first, on the calling thread, and drop
 * bad input with an error log. forceVerify reports through the listener given to the constructor.
 * jsBridge dispatches one JSON message to these methods by its action key, and getUid and
 * getChannel answer directly on the calling thread.
 */
package com.obmenia.sdk.webview.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.UserExtraData;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.dialog.AuthenticationDialog;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.FcmData;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * JS bridge of the game page, added as "h5And". The WebView calls these methods on its own
 * thread, so each SDK call is posted to the UI thread.
 */
public class WebJs {

    private final Activity activity;
    private final ForceVerifyLintener listener;

    /**
     * 实名认证结果; whereFrom and callBack are the values the page passed to forceVerify.
     */
    public interface ForceVerifyLintener {
        void onForceVerifySuccess(String whereFrom, String callBack, FcmData.FcmDataInfo dataInfo);

        void onForceVerifyFail(String whereFrom, String callBack);
    }

    public WebJs(Activity activity, ForceVerifyLintener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread and otherwise queues it.
     */
    private void runOnUi(String name, Runnable task) {
        Log.i("h5And." + name);
        activity.runOnUiThread(task);
    }

    /**
     * 支付, json: the order in PayParams' JSON keys
     */
    @JavascriptInterface
    public void pay(String json) {
        final PayParams payParams;
        try {
            // Invalid JSON or any exception from fromJson ends here, and nothing is posted.
            payParams = new PayParams().fromJson(new JSONObject(json));
        } catch (Exception e) {
            Log.e("h5And.pay bad order: " + json);
            return;
        }
        runOnUi("pay", new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().pay(activity, payParams);
            }
        });
    }

    /**
     * 上报角色数据, json: UserExtraData's fields (dataType 1..6, role and server values)
     */
    @JavascriptInterface
    public void submitRoleData(String json) {
        // Only a null result is rejected here; any other checking is left to submitExtendData.
        final UserExtraData data = JsonUtils.fromJson(json, UserExtraData.class);
        if (data == null) {
            Log.e("h5And.submitRoleData bad data: " + json);
            return;
        }
        runOnUi("submitRoleData", new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().submitExtendData(activity, data);
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        runOnUi("logout", new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().logout(activity);
            }
        });
    }

    @JavascriptInterface
    public void accountCenter() {
        runOnUi("accountCenter", new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().accountCenter(activity);
            }
        });
    }

    /**
     * 实名认证, the result goes to the JS function named callBack as {whereFrom: "1"|"0", age}
     */
    @JavascriptInterface
    public void forceVerify(final String whereFrom, final String callBack) {
        runOnUi("forceVerify", new Runnable() {
            @Override
            public void run() {
                // Without a logged-in user or session the page is told of failure at once, and no
                // dialog is opened.
                if (BeSdk.getInstance().getUser() == null || BaseInfo.gSessionObj == null) {
                    listener.onForceVerifyFail(whereFrom, callBack);
                    return;
                }
                // The success reported here carries null data info, so the listener has to accept
                // null.
                if (BaseInfo.gSessionObj.getInfo().getFcm() == 1) {//已实名认证
                    listener.onForceVerifySuccess(whereFrom, callBack, null);
                    return;
                }
                // Otherwise the verification dialog decides, and whereFrom and callBack go back
                // unchanged as captured from the page call.
                BeApi.getInstance().authentication(activity, new AuthenticationDialog.AuthenticationListener() {
                    @Override
                    public void onSuccess(FcmData.FcmDataInfo dataInfo) {
                        listener.onForceVerifySuccess(whereFrom, callBack, dataInfo);
                    }

                    @Override
                    public void onFail() {
                        listener.onForceVerifyFail(whereFrom, callBack);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void bindPhone() {
        runOnUi("bindPhone", new Runnable() {
            @Override
            public void run() {
                // Ignored without a logged-in user; null is passed as the second argument.
                if (BeSdk.getInstance().getUser() != null) {
                    BeApi.getInstance().bindPhone(activity, null);
                }
            }
        });
    }

    @JavascriptInterface
    public void login() {
        runOnUi("login", new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().login(activity);
            }
        });
    }

    @JavascriptInterface
    public void exit() {
        runOnUi("exit", new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().exit(activity);
            }
        });
    }

    @JavascriptInterface
    public void showFloatView() {
        runOnUi("showFloatView", new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().showFloatView();
            }
        });
    }

    @JavascriptInterface
    public void hideFloatView() {
        runOnUi("hideFloatView", new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().hideFloatView();
            }
        });
    }

    /**
     * 屏幕方向  竖屏:0  横屏:1   自动:2
     */
    @JavascriptInterface
    public void setScreenOrientation(final int orientation) {
        runOnUi("setScreenOrientation", new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().setScreenOrientation(orientation);
            }
        });
    }

    @JavascriptInterface
    public void startGameCenter() {
        runOnUi("startGameCenter", new Runnable() {
            @Override
            public void run() {
                BeApi.getInstance().startGameCenter();
            }
        });
    }

    @JavascriptInterface
    public String getUid() {
        // Runs on the WebView's bridge thread, not the UI thread, and returns the value straight
        // to JavaScript.
        return BeApi.getInstance().getUid();
    }

    @JavascriptInterface
    public String getChannel() {
        return BeApi.getChannel();
    }

    /**
     * One entry for all of the above: {"action":"pay", ...the action's own keys}
     */
    @JavascriptInterface
    public void jsBridge(String json) {
        // The whole message is logged, including any order fields it carries.
        Log.i("jsBridge , " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString gives "" when action is absent, which falls to default and is logged as
            // unknown.
            switch (jsonObject.optString("action")) {
                case "pay":
                    // The full text, action key included, is parsed again by pay; submitRoleData
                    // below works the same way.
                    pay(json);
                    break;
                case "submitRoleData":
                    submitRoleData(json);
                    break;
                case "logout":
                    logout();
                    break;
                case "accountCenter":
                    accountCenter();
                    break;
                case "forceVerify":
                    // Missing keys become "" and are passed on as such, so the page's callback
                    // name may be empty.
                    forceVerify(jsonObject.optString("whereFrom"), jsonObject.optString("callBack"));
                    break;
                case "bindPhone":
                    bindPhone();
                    break;
                case "login":
                    login();
                    break;
                case "exit":
                    exit();
                    break;
                case "showFloatView":
                    showFloatView();
                    break;
                case "hideFloatView":
                    hideFloatView();
                    break;
                case "setScreenOrientation":
                    // optInt gives 0 when orientation is absent or not a number, which is portrait
                    // by the code list above.
                    setScreenOrientation(jsonObject.optInt("orientation"));
                    break;
                case "startGameCenter":
                    startGameCenter();
                    break;
                default:
                    Log.e("jsBridge unknown action: " + json);
                    break;
            }
        } catch (Exception e) {
            Log.e("jsBridge error: " + e);
        }
    }
}
