/*
 * Configures itself the same way from both constructors by calling initWebview. It enables
 * JavaScript, DOM storage, databases, app cache, file access and zoom. The cache mode is chosen
 * once, when the view is built, from the network state at that moment. Pages can call the h5And
 * bridge, whose one method only logs the string it receives. Page finishes are logged with the
 * loaded URL.
 */
package com.obmenia.sdk.floatView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.net.net.NetworkChecker;

/**
 * 功能：用于调用js交互的webview
 * WebView preset for the float menu pages, with storage, cache and a JavaScript bridge exposed
 * as "h5And".
 */
public class FloatViewWebview extends WebView {
    boolean isReading;
    Context mContext;

    /**
     * Stores a flag that nothing in this class reads.
     */
    public void setReading(boolean reading) {
        isReading = reading;
    }

    public FloatViewWebview(Context context) {
        super(context);
        mContext = context;
        initWebview();
    }

    public FloatViewWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWebview();
    }

    public void initWebview() {
        // Renders the view into a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        // Online means normal cache rules; offline means any cached copy is used, even if it is
        // stale. The choice is not revisited if connectivity changes later.
        if (NetworkChecker.isNetworkAvailable(mContext)) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        getSettings().setJavaScriptEnabled(true);
        // Page scripts reach this object as h5And. On current platforms, only methods marked
        // @JavascriptInterface can be called from them.
        addJavascriptInterface(new WebJs(), "h5And");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                Log.i("load finish");
                Log.i("webView.getUrl() is " + webView.getUrl());
                super.onPageFinished(webView, url);
            }
        });
    }

    class WebJs {
        /**
         * Scripts call h5And.jsBridge(string). The string is only logged, on the WebView's
         * JavaScript thread rather than the UI thread.
         */
        @JavascriptInterface
        public void jsBridge(String jsonString) {
            Log.i("jsBridge , " + jsonString);
        }
    }
}
