/*
 * Hosts the H5 game in a web view that drives the BeApi SDK. onCreate builds the web view inside
 * llGame, exposes a JS bridge named "h5And", then starts SDK init. The init callback marks the SDK
 * ready and starts login, and the login callback loads the game URL built from the user. Logout
 * blanks and hides the page and starts login again. Back-key presses and every lifecycle event are
 * forwarded to the BeApi singleton, and its exit callback asks the user to confirm.
 */
package com.obmenia.h5game.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obmenia.SDKCallBack;
import com.obmenia.h5game.R;
import com.obmenia.h5game.base.BaseActivity;
import com.obmenia.h5game.utils.UrlUtils;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.FcmData;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.webview.js.WebJs;
import com.u2020.sdk.x5.H5X5CacheWebVew;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private LinearLayout llGame;
    private H5X5CacheWebVew mWebView;
    /**
     * Stays false until the SDK init callback fires; initLogin uses it to choose between logging
     * in and re-running init.
     */
    private boolean isOnInitResult = false;
    /**
     * Kept so that initSDK can be re-run later from initLogin with the same bundle.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.savedInstanceState = savedInstanceState;
        // initView has to run before initSDK because the SDK callbacks dereference mWebView and
        // llGame.
        initView();
        initSDK();
    }

    private void initView() {
        LinearLayout.LayoutParams layoutParamsMatch = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llGame = (LinearLayout) findViewById(R.id.llGame);
        // Tapping the container retries login. onLoginResult turns this off and onLogoutResult
        // turns it back on.
        llGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initLogin();
            }
        });
        mWebView = new H5X5CacheWebVew(this);
        // The page reaches WebJs as window.h5And. Verification results go back through
        // callJsFunction with 1 for success and 0 for failure.
        mWebView.addJavascriptInterface(new WebJs(this, new WebJs.ForceVerifyLintener() {
            @Override
            public void onForceVerifySuccess(String whereFrom, String callBack, FcmData.FcmDataInfo dataInfo) {
                callJsFunction(whereFrom, 1, callBack, dataInfo);
            }

            @Override
            public void onForceVerifyFail(String whereFrom, String callBack) {
                callJsFunction(whereFrom, 0, callBack, null);
            }
        }), "h5And");
        mWebView.setLayoutParams(layoutParamsMatch);
        llGame.addView(mWebView);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // This replaces the transparent colour with the portrait loading image;
        // onConfigurationChanged switches between the portrait and landscape images.
        mWebView.setBackgroundResource(R.drawable.loadingbg);
    }

    private void initSDK() {
        // Can run more than once, from onCreate and from initLogin while init has not yet
        // reported, and each run registers a new callback.
        BeApi.getInstance().initSDK(MainActivity.this, savedInstanceState, new SDKCallBack() {
            @Override
            public void onInitResult(int code) {//初始化SDK回调结构
                Log.i("init success");
                isOnInitResult = true;
                initLogin();
            }

            @Override
            public void onLoginResult(SDKUser sdkUser) {//登录回调
                String url = UrlUtils.getUrl(MainActivity.this,sdkUser);
                Log.i("gameUrl : " + url);
                mWebView.loadWebUrl(url);
                llGame.setClickable(false);
            }

            @Override
            public void onLogoutResult(int code) {//注销回调
                llGame.setClickable(true);
                // Only code 8 blanks, hides and re-logs in; any other code only makes the
                // container tappable again.
                switch (code) {
                    case 8:
                        Log.i("onLogoutResult success");
                        mWebView.loadBlank();
                        mWebView.setVisibility(View.GONE);
                        BeApi.getInstance().login(MainActivity.this);
                        break;
                }
            }

            @Override
            public void onExtension(ExtensionBean extensionBean) {

            }

            @Override
            public void onPayResult(int code) {//支付回调
                // Logs the same three codes MobileSecurePayer passes; other codes are ignored.
                switch (code) {
                    case 10:
                        Log.i("pay success");
                        break;
                    case 11:
                        Log.i("pay fail");
                        break;
                    case 33:
                        Log.i("pay cancel");
                        break;
                }
            }

            @Override
            public void onExitResult(boolean isExit) {
                // The positive button does nothing but close the dialog, and so do back and
                // tapping outside, since the dialog is cancelable. The neutral button finishes the
                // activity and ends the process.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("退出提示");
                builder.setMessage("确定退出游戏");
                builder.setCancelable(true);
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNeutralButton("继续退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.exit(0);
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * 游戏内登录
     */
    private void initLogin() {
        // Before init has reported, init runs again, and its onInitResult calls back here once the
        // SDK is ready.
        if (isOnInitResult) {
            BeApi.getInstance().login(MainActivity.this);
        } else {
            initSDK();
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("onBackPressed");
        // super is not called, so back never closes the activity directly; the SDK's exit flow
        // ends in onExitResult.
        BeApi.getInstance().exit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so no key event is reported as handled here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Log.e("KEYCODE_BACK");
                BeApi.getInstance().exit(this);
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        BeApi.getInstance().onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BeApi.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BeApi.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BeApi.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BeApi.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.onDestroy();
        BeApi.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        BeApi.getInstance().onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration cf = this.getResources().getConfiguration();
        // Other orientation values leave the background unchanged.
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebView.setBackgroundResource(R.drawable.loadingbg_land);
        } else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWebView.setBackgroundResource(R.drawable.loadingbg);
        }
        BeApi.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BeApi.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BeApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BeApi.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * Builds a JSON object with key mapped to the code as a string, adds "age" when verification
     * data is present, and passes the result as a javascript: URL. For example key "k", code 1,
     * callBack "cb" and age 18 give "javascript:cb({"k":"1","age":"18"})". The callback name is
     * concatenated into the script as given.
     */
    private void callJsFunction(String key, int code, String callBack, FcmData.FcmDataInfo fcmDataInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, code + "");
            if (fcmDataInfo != null) {
                jsonObject.put("age", fcmDataInfo.getAge() + "");
            }
        } catch (JSONException e) {
        }
        String jsResult = "javascript:" + callBack + "(" + jsonObject.toString() + ")";
        Log.i(jsResult);
        mWebView.loadWebUrl(jsResult);
    }
}
