/*
 * A payment page host loads the "pay_url" extra in a full-screen, transparent WebView behind a
 * loading dialog. It intercepts navigations to Alipay or WeChat addresses: it opens the installed
 * app through ACTION_VIEW, or cancels the dialog and posts PayResultEvent code 11 through EventBus
 * when the app is missing, then finishes. When the "now" extra is "1" and the URL starts with
 * "weixin:", it jumps to WeChat right away. The back key posts code 33 and closes the page. After
 * each finished page, a script hooks the first link so that clicking it closes the activity.
 */
package com.obmenia.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

public class WebReActivity extends Activity {
    private final String weixinScheme = "weixin:";
    private final String alipayScheme = "alipays://";
    private final String payUrlKey = "pay_url";
    private String payUrl;
    /**
     * The default "0" is overwritten by the "now" extra, which may be null. "1".equals(nowFlag)
     * then simply yields false.
     */
    private String nowFlag = "0";
    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This global flag is set on every creation. Nothing in this class resets it.
        Constants.ISWEBPAY=true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(RUtils.addRInfo("layout","buer_web_recharge"));
        Intent intent = getIntent();
        payUrl = intent.getStringExtra(payUrlKey);
        nowFlag = intent.getStringExtra("now");
        webView = (WebView) findViewById(RUtils.addRInfo("id","buer_web_recharge"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JavascriptInterfaces(this), "imagelistner");  //注入js对象
        webView.setWebViewClient(new PayWebViewClient());
        Log.e(payUrl);
        Log.e("now to load");
        // The dialog is shown before loading starts. It is cancelled in the not-installed branches
        // and in onDestroy.
        LoadingDialog.showDialogForLoading(this, "正在拉起支付", false);
        webView.loadUrl(payUrl);
        // When now is "1" and the URL starts with "weixin:", the load just started is abandoned.
        // WeChat is opened directly, or event 11 is posted if WeChat is not installed, and the
        // activity finishes either way.
        if ("1".equals(nowFlag)) {
            if (payUrl != null && payUrl.startsWith(weixinScheme)) {
                if (payUrl.startsWith(weixinScheme)) {
                    if (!CommonUtils.isAppInstalled(this, "com.tencent.mm")) {
                        LoadingDialog.cancelDialogForLoading();
                        EventBus.getDefault().post(new PayResultEvent(11, "请确认微信已安装，并处于开启状态"));
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(payUrl)));
                    }
                    finish();
                }
            }
            //根据状态判断加载跳转链接还是拉起微信
        }
        // Only key-down events are handled here. While the WebView has focus and has history, back
        // steps to the previous page. Otherwise the event falls through to the activity's
        // onKeyDown.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();//返回上一页
                        return true;
                    }
                }
                return false;
            }
        });
    }


    /**
     * 注入脚本：点击页面中第一个链接时关闭页面
     */
    private void injectOpenImageScript() {
        // Hooks only the first <a> element on the page. Clicking it calls openImage, which ignores
        // the value passed and finishes the activity. A page with no links makes this script fail
        // inside the page only.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"a\");" +
                "objs[0].onclick=function(){" +
                "window.imagelistner.openImage(this.src); " +
                " }" +
                "})()");
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBackPressed() {
        // Code 33 tells EventBus listeners that the payment was abandoned. onKeyDown consumes the
        // back key itself, so a back-key press goes through onKeyDown rather than this method.
        super.onBackPressed();
        Log.i("onBackPressed:");
        webView.setBackground(null);
        finish();
        EventBus.getDefault().post(new PayResultEvent(33, "pay cancal"));
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Log.i("OnKeyDown:" + keyCode);
        // Back always closes the page here, even with web history, and posts code 33. Returning
        // true keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.setBackground(null);
            finish();
            EventBus.getDefault().post(new PayResultEvent(33, "pay cancal"));
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is cancelled on every way out, including the finish() calls in the
        // URL-routing branches.
        LoadingDialog.cancelDialogForLoading();
    }

    public class JavascriptInterfaces {


        public JavascriptInterfaces(Context c) {

        }

        @JavascriptInterface
        public void openImage(String img) {
            // Closes the activity without posting any PayResultEvent.
            finish();
        }

    }


    private class PayWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i("shouldOverrideUrlLoading21 url : " + request.getUrl());
            // Once the activity is closing, the webView field is dropped and the WebView's default
            // handling is used.
            if (WebReActivity.this.isDestroyed() || WebReActivity.this.isFinishing()) {
                Log.e("already close");
                webView = null;
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                String url = request.getUrl().toString();
                if (isAlipayUrl(url)) {
                    //判断机器上是否安装支付宝客户端
                    boolean isAlipayInstalled = CommonUtils.isAppInstalled(WebReActivity.this, "com.eg.android.AlipayGphone");
                    if (!isAlipayInstalled) {
                        LoadingDialog.cancelDialogForLoading();
                        EventBus.getDefault().post(new PayResultEvent(11, "请安装支付宝后重试"));
                        WebReActivity.this.finish();
                        return super.shouldOverrideUrlLoading(view, request);
                    } else {
                        Uri alipayUri = Uri.parse(request.getUrl().toString());
                        Intent intentAlipay = new Intent(Intent.ACTION_VIEW, alipayUri);
                        WebReActivity.this.startActivity(intentAlipay);
                        WebReActivity.this.finish();
                        // Returning true stops the WebView from trying to load the alipays URL
                        // itself after the Alipay app has been launched.
                        return true;
                    }
                } else if (!request.getUrl().toString().startsWith(weixinScheme)) {
                    return super.shouldOverrideUrlLoading(view, request);
                } else if (request.getUrl().toString().startsWith(weixinScheme)) {
                    if (!CommonUtils.isAppInstalled(WebReActivity.this, "com.tencent.mm")) {
                        LoadingDialog.cancelDialogForLoading();
                        EventBus.getDefault().post(new PayResultEvent(11, "请确认微信已安装，并处于开启状态"));
                        WebReActivity.this.finish();
                        return super.shouldOverrideUrlLoading(view, request);
                    } else {
                        WebReActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(request.getUrl().toString())));
                        WebReActivity.this.finish();
                        // Unlike the Alipay branch, this one returns false after launching WeChat
                        // and finishing.
                        return false;
                    }
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("shouldOverrideUrlLoading url : " + url);
            if (WebReActivity.this.isDestroyed() || WebReActivity.this.isFinishing()) {
                Log.e("already close");
                webView = null;
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                if (isAlipayUrl(url)){
                    boolean isAlipayInstalled = CommonUtils.isAppInstalled(WebReActivity.this, "com.eg.android.AlipayGphone");
                    if (!isAlipayInstalled) {
                        LoadingDialog.cancelDialogForLoading();
                        EventBus.getDefault().post(new PayResultEvent(11, "请安装支付宝后重试"));
                        WebReActivity.this.finish();
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        Uri alipayUri = Uri.parse(url);
                        Intent intentAlipay = new Intent(Intent.ACTION_VIEW, alipayUri);
                        WebReActivity.this.startActivity(intentAlipay);
                        WebReActivity.this.finish();
                        return true;
                    }

                } else if (!url.startsWith(weixinScheme)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.startsWith(weixinScheme)) {
                    boolean isAppInstalled = CommonUtils.isAppInstalled(WebReActivity.this, "com.tencent.mm");
                    if (!isAppInstalled) {
                        LoadingDialog.cancelDialogForLoading();
                        EventBus.getDefault().post(new PayResultEvent(11, "请确认微信已安装，并处于开启状态"));
                        WebReActivity.this.finish();
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        WebReActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url)));
                        WebReActivity.this.finish();
                        return false;
                    }
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onPageFinished(WebView view, String url) {
            // The link-hooking script is injected after every finished page, but only while the
            // activity is still open.
            if (WebReActivity.this.isDestroyed() || WebReActivity.this.isFinishing()) {
                Log.e("already close");
                webView = null;
            } else {
                super.onPageFinished(view, url);
                Log.e("onPageFinished : " + url);
                injectOpenImageScript();
            }

        }

        private boolean isAlipayUrl(String url) {
            if (url.contains(alipayScheme)) {
                return true;
            } else {
                return false;
            }
        }

    }
}
