/*
 * A WebViewClient whose two shouldInterceptRequest overloads send every request, whether given as
 * a URL string or a request object, to the shared CacheInterceptor and convert its platform
 * response for X5. Other callbacks keep the WebViewClient defaults.
 */
package com.u2020.sdk.x5;

import android.annotation.TargetApi;
import android.os.Build;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.u2020.sdk.x5.cache.CacheInterceptor;

public class WebViewCacheClient extends WebViewClient {
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String path) {
        return WebResourceResponseAdapter.adapter(
                CacheInterceptor.getInstance().interceptRequest(path));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {

        // The X5 request is wrapped as a platform request before the interceptor sees it.
        WebResourceRequestAdapter webRequest = WebResourceRequestAdapter.adapter(webResourceRequest);
        return WebResourceResponseAdapter.adapter(
                CacheInterceptor.getInstance().interceptRequest(webRequest));
    }
}
