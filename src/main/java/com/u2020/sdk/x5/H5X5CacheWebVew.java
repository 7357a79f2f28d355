/*
 * An X5 WebView for H5 content that starts hidden, sends every resource request through the shared
 * CacheInterceptor, and becomes visible once a real page finishes or progress reaches 100. Both
 * constructors run initWebSettings, which fixes the settings and installs the view and chrome
 * clients. Those clients read the x5LoadListener and x5FileChooser fields each time a callback
 * fires, so the setters take effect for later events. onDestroy clears both fields before tearing
 * the view down. On pre-Lollipop devices, loadWebUrl also passes the URL and user agent to the
 * interceptor.
 */
package com.u2020.sdk.x5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.u2020.sdk.x5.cache.CacheInterceptor;
import com.u2020.sdk.x5.cache.utils.Logger;
import com.u2020.sdk.x5.cache.utils.MimeTypeUtils;
import com.u2020.sdk.x5.cache.utils.NetworkUtils;

import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class H5X5CacheWebVew extends WebView {
    private Context context;
    /**
     * Read by onPageFinished on each finished load; while it is null, loads are not reported and
     * only the progress callback can reveal the view.
     */
    private X5LoadListener x5LoadListener;
    /**
     * Receives file-chooser requests from the chrome client; while it is null, openFileChooser
     * does nothing and onShowFileChooser returns false.
     */
    private X5FileChooser x5FileChooser;

    public H5X5CacheWebVew(Context context) {
        super(context);
        Logger.i("H5X5CacheWebview webview");
        // The context must be stored before initWebSettings runs, because the network check that
        // picks the cache mode reads it.
        this.context = context;
        initWebSettings();
    }

    public H5X5CacheWebVew(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.i("H5X5CacheWebview webview");
        this.context = context;
        initWebSettings();
    }

    /**
     * Hides the view first so nothing shows until a load or progress callback reveals it, then
     * fixes zoom, storage, cache, JavaScript and mixed-content settings and installs both clients.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebSettings() {
        setVisibility(View.INVISIBLE);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        // 适配刘海屏
        IX5WebSettingsExtension ex5WebSettings = getSettingsExtension();
        if(ex5WebSettings != null) {
            ex5WebSettings.setDisplayCutoutEnable(true);
        }

        // 有网络时按默认策略加载，无网络时优先使用缓存
        if (NetworkUtils.isNetworkAvailable(context)) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS 页面不加载 HTTP 的混合内容
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        setWebContentsDebuggingEnabled(Logger.isDebug());

        // Both intercept overloads wrap the interceptor's platform response for X5; a null result
        // stays null, so the engine fetches that resource itself.
        setWebViewClient(new WebViewCacheClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String path) {
                return WebResourceResponseAdapter.adapter(CacheInterceptor.getInstance().interceptRequest(path));
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                WebResourceRequestAdapter webRequest = WebResourceRequestAdapter.adapter(webResourceRequest);
                return WebResourceResponseAdapter.adapter(CacheInterceptor.getInstance().interceptRequest(webRequest));
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                Logger.i("load finish");
                Logger.i("webView.getUrl() is " + webView.getUrl());
                // Only a non-empty URL other than about:blank counts as a finished load, so
                // loadBlank never fires onLoadFinish, and none of this runs unless a load listener
                // is set.
                if(!TextUtils.isEmpty(webView.getUrl()) && x5LoadListener != null) {
                    if(!webView.getUrl().equals("about:blank")) {
                        x5LoadListener.onLoadFinish();
                        if (getVisibility() != View.VISIBLE) {
                            setVisibility(View.VISIBLE);
                        }
                    }
                }
                super.onPageFinished(webView, url);
            }

        });

        /**
         * Web视图
         */
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // At 100% progress the view is shown whether or not a load listener is set; this
                // is the only path that reveals it when x5LoadListener is null.
                if (newProgress == 100) {
                    try {
                        if (getVisibility() != View.VISIBLE) {
                            setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }

            // For Android > 4.1
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // When no chooser is set, valueCallback is never invoked here.
                Logger.i("openFileChooser > 4.1.1");
                if(x5FileChooser != null) {
                    x5FileChooser.openFileChooser(valueCallback, acceptType, capture);
                }

            }

            //For Android >= 5.0
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                Logger.i("onShowFileChooser >= 5.0");
                if(x5FileChooser != null) {
                    x5FileChooser.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                // With no chooser set, false hands the request back so the engine cancels it.
                return x5FileChooser != null;
            }
        });
    }

    /**
     * 释放监听，停止加载并从父布局移除后销毁 WebView
     */
    public void onDestroy() {
        // Listeners are cleared first, so callbacks that arrive during teardown find null and do
        // nothing.
        x5LoadListener = null;
        x5FileChooser = null;
        // Any Throwable is logged and ends the sequence, so a failure in an earlier step skips the
        // later ones, including destroy().
        try {
            super.stopLoading();
            super.removeAllViewsInLayout();
            super.removeAllViews();
            CookieSyncManager.getInstance().stopSync();
            // The view is detached from its parent before destroy(), so the layout no longer holds
            // a destroyed view.
            ViewParent viewParent = getParent();
            if(viewParent instanceof ViewGroup) {
                ((ViewGroup)viewParent).removeView(this);
            }
            super.destroy();
        } catch (Throwable th) {
            Logger.e(th);
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setX5LoadListener(X5LoadListener x5LoadListener) {
        this.x5LoadListener = x5LoadListener;
    }

    public void setX5FileChooser(X5FileChooser x5FileChooser) {
        this.x5FileChooser = x5FileChooser;
    }

    public void loadWebUrl(String gameUrl) {
        // Both branches load the URL; only below Lollipop is CacheInterceptor.loadUrl also called,
        // with the URL and this view's user agent string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.loadUrl(gameUrl);
        } else {
            this.loadUrl(gameUrl);
            CacheInterceptor.getInstance().loadUrl(gameUrl, this.getSettings().getUserAgentString());
        }

    }

    public void loadBlank() {
        Logger.i("gameUrl is loadBlank");
        // about:blank is ignored by the onPageFinished check, so the load listener is not notified
        // for this load.
        this.loadUrl("about:blank");
    }

    /**
     * 组装返回的Response对象
     */
    private static WebResourceResponse createCorsResponse(String mimeType, InputStream data) {
        // The MIME type is normalised through MimeTypeUtils and the encoding is fixed to UTF-8;
        // the headers allow any origin and the listed methods.
        WebResourceResponse response = new WebResourceResponse(MimeTypeUtils.getMimeType(mimeType), "UTF-8", data);
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Headers", "X-Requested-With");
        headers.put("Access-Control-Allow-Methods", "PUT,POST,GET,DELETE,OPTIONS");
        headers.put("Access-Control-Allow-Origin", "*");
        response.setResponseHeaders(headers);
        return response;
    }

    /**
     * Class-retained int constants 0 and 1, so lint limits annotated ints to these two values.
     */
    @Retention(RetentionPolicy.CLASS)
    @IntDef({RenderVERIFYMSG.VERIFY_FAIL, RenderVERIFYMSG.VERIFY_SUCCESS})
    public @interface RenderVERIFYMSG {
        int VERIFY_FAIL = 0;
        int VERIFY_SUCCESS = 1;
    }

}
