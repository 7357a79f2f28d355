/*
 * An activity hosts a web page whose address comes from the "url" extra, in a WebView built in
 * code and kept hidden behind a progress bar until the first load completes. After every finished
 * page it injects scripts that wire back-style page buttons to a JavaScript bridge that finishes
 * the activity. It also reports the "action" extra to LogReporter once. File-upload requests from
 * the page go to the system content picker, and onActivityResult hands the picked Uri back to the
 * waiting callback. The back key walks the web history, using the goingBack flag to coordinate
 * with shouldOverrideUrlLoading.
 */
package com.obmenia.sdk.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;

public class CommonWebActivity extends Activity {
    public static final int RESULT_CODE_FILE_CHOOSER = 2;
    private static final int RESULT_CODE_UNUSED = 1;
    public ValueCallback<Uri[]> filePathCallbackArray;
    public ValueCallback<Uri> filePathCallback;
    private WebView webView;
    private LinearLayout container;
    private String extraTitle;
    private ProgressBar progressBar;
    /**
     * Holds the single-Uri callback from the openFileChooser overloads. It is set before the
     * picker opens and cleared once it has been answered, so each callback receives exactly one
     * value.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Holds the Uri-array callback from onShowFileChooser and follows the same set, answer and
     * clear cycle as uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    private Uri imageUri;

    private String action;
    /**
     * onPageFinished fires for every page and redirect, so this flag keeps the action report to
     * one per activity instance.
     */
    private boolean actionReported = false;
    /**
     * onKeyDown sets this flag just before goBack. The next shouldOverrideUrlLoading then lets the
     * WebView navigate on its own instead of calling loadUrl, and clears the flag.
     */
    private boolean goingBack = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android 8.0/8.1 不固定屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(RUtils.addRInfo("layout","buer_activity_common_webview"));
        this.initViews();
    }

    private void initViews() {
        progressBar = findViewById(RUtils.addRInfo("id","buer_webview_pb"));//网页加载进度条
        container = findViewById(RUtils.addRInfo("id","buer_ll_blank_view"));//webview容器
        // The WebView is created with the activity as its context and added to the layout's
        // container, which is why onDestroy tears it down by hand.
        webView = new WebView(this);//跳转的webview

        webView.setLayoutParams(new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // It stays hidden until onProgressChanged reports 100, which makes it visible and fades it
        // in.
        webView.setVisibility(View.GONE);//第一次加载时，先设置不可见
        container.addView(webView);
        initWebView();
    }

    private void initWebView(){
        // The action may be absent. In that case onPageFinished skips the report.
        action = getIntent().getStringExtra("action");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应

        webView.getSettings().setJavaScriptEnabled(true);//设置支持javascript
        webView.getSettings().setSupportZoom(true); // 支持缩放
        webView.getSettings().setBuiltInZoomControls(true); // 启用内置缩放装置
        webView.getSettings().setUseWideViewPort(true); // 使用宽视口
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        // The layout algorithm is set three times in this method. Only this last call,
        // NARROW_COLUMNS, stays in effect.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
        // Page script reaches this object as window.imagelistner. The injected back-button scripts
        // call its closeActivity method.
        webView.addJavascriptInterface(new JavascriptInterfaces(this), "imagelistner");  //注入js对象
        webView.setWebViewClient(new CommonWebViewClient()); //设置Web视图
        webView.getSettings().setBlockNetworkImage(false);//不阻止加载网络图片

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        String url = getIntent().getStringExtra("url");
        // Without a url extra nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        // 监听进度条加载状态
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar fades out over 300 ms and is set to GONE when the fade ends. The
                // listener then removes itself from the animator.
                if (newProgress == 100) {
                    if(progressBar != null){
                        final ObjectAnimator alpha = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f).setDuration(300);
                        alpha.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressBar.setVisibility(View.GONE);
                                alpha.removeListener(this);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        alpha.start();
                    }
                    // The GONE check limits the fade-in to the first completed load. Later pages
                    // that reach 100 find the WebView already visible.
                    if(webView != null && webView.getVisibility() == View.GONE) {
                        webView.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(webView, "alpha", 0f, 1f).setDuration(300).start();
                    }
                }
                // The bar is updated for every value, including 100, so it shows full while it
                // fades out.
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.i("onJsAlert" + url+"---"+message+"---"+result.toString());
                return super.onJsAlert(view, url, message, result);
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Log.i("onJsConfirm" + url+"---"+message+"---"+result.toString());
                return super.onJsConfirm(view, url, message, result);
            }

            // The three openFileChooser overloads carry no @Override. Each one only stores the
            // single-Uri callback and opens the same picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.i("test","openFileChooser 1");
                uploadMessage = uploadMsg;
                startFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.i("test","openFileChooser 2");
                uploadMessage = uploadMsg;
                startFileChooser();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                startFileChooser();
            }

            // For file upload
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView this callback will be answered.
                // onActivityResult later calls it with the picked Uri, or with null on cancel.
                uploadMessageArray = filePathCallback;
                startFileChooser();
                return true;
            }

        }); // end of WebChromeClient

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength)
            {
                // Downloads are not saved inside the app. The download URL is handed to whichever
                // app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Log.i("DownloadListener uri : "+uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                CommonWebActivity.this.startActivity(intent);
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Cross-origin access from file URLs is switched off on API 16 and later, while plain
            // file access stays enabled below.
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.getSettings().setAllowFileAccess(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs in this order: stop loading, drop child views, stop cookie sync, clear the
        // decor view so the WebView leaves the window, then destroy it and drop the reference.
        webView.stopLoading();
        webView.removeAllViewsInLayout();
        webView.removeAllViews();
        try
        {
            // CookieSyncManager.getInstance throws IllegalStateException if createInstance was
            // never called. That exception is swallowed here, so teardown continues.
            CookieSyncManager.getInstance().stopSync();
        } catch (Exception localException) {}
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        webView.destroy();
        webView = null;
    }
    /**
     * 注入返回按钮事件
     */
    private void injectBackButtonScript(){

        try {
            // Each script hooks only the first element carrying its class name: bnt-back, goBack
            // or back. Each runs in its own loadUrl, so a page missing one class only fails that
            // one script, inside the page's JavaScript rather than in Java.
            webView.loadUrl("javascript:(function(){" +
                    "var btnback=document.getElementsByClassName(" + "\"bnt-back\"" + ")[0];" +
                    "btnback.onclick=function(){" +
                    "window.imagelistner.closeActivity(); " +
                    "};" +
                    "})();");

            webView.loadUrl("javascript:(function(){" +
                    "var btnback=document.getElementsByClassName(" + "\"goBack\"" + ")[0];" +
                    "btnback.onclick=function(){" +
                    "window.imagelistner.closeActivity(); " +
                    "};" +
                    "})();");

            webView.loadUrl("javascript:(function(){" +
                    "var btnback=document.getElementsByClassName(" + "\"back\"" + ")[0];" +
                    "btnback.onclick=function(){" +
                    "window.imagelistner.closeActivity(); " +
                    "};" +
                    "})();");
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage()+"---bnt-back is null");
        }


    }

    public class JavascriptInterfaces{


        public JavascriptInterfaces(Context c){

        }

        @JavascriptInterface
        public void closeActivity(){
            Log.i( "JavascriptInterfaces -- openImage（）");
            CommonWebActivity.this.finish();
        }

    }


    class CommonWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("onPageFinished"+url);

            injectBackButtonScript();
            // The report happens on the first finished page that has a non-empty action, and never
            // again for this instance.
            if (!TextUtils.isEmpty(action) && !actionReported) {
                actionReported = true;
                LogReporter.getInstance().reportAction(action);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i( "NewWebViewClient url : "+url);
            // A navigation caused by the back key is left to the WebView and the flag is reset.
            // Every other navigation is reloaded into this same WebView, and true is returned so
            // no external browser is chosen.
            if (goingBack) {
                goingBack = false;
                return false;
            } else {
                view.loadUrl(url);
                return true;
            }
        }

    }

    /*
     * 重写onKeyDown 为了监听Android 手机本身的返回键
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While there is web history, the back key steps back through it. With none left, default
        // handling applies and the activity closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && webView != null ) {
            goingBack = true;
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void startFileChooser() {
        // The picker accepts any openable MIME type. It uses request code 0, which is the code
        // onActivityResult checks.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "选择操作"), 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On OK with request code 0, each pending callback gets data.getData(), or null when there
        // is no data. The array callback always gets a one-element array, even {null}. On cancel,
        // both callbacks get null whatever the request code. Any other result code leaves them
        // pending.
        if (resultCode == Activity.RESULT_OK) {

            if(requestCode == 0 ) {
                if (null != uploadMessage) {

                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }

                if (null != uploadMessageArray) {

                    Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                    uploadMessageArray.onReceiveValue(new Uri[]{result});
                    uploadMessageArray = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if(uploadMessage!= null){

                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            if(uploadMessageArray!= null){
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }

        }
    }

}
