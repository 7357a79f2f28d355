/*
 * Wraps an X5 WebResourceRequest so it can be used where the platform
 * android.webkit.WebResourceRequest interface is expected, with each getter passing the call
 * straight to the wrapped object. The class targets API 21, where that interface exists. Instances
 * come only from the static adapter factory, because the constructor is private.
 */
package com.u2020.sdk.x5;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * Adapter for TBS WebResourceRequest.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WebResourceRequestAdapter implements WebResourceRequest {

    /**
     * Returns a new wrapper on every call and stores the argument unchecked.
     */
    public static WebResourceRequestAdapter adapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest) {
        return new WebResourceRequestAdapter(webResourceRequest);
    }

    private com.tencent.smtt.export.external.interfaces.WebResourceRequest wrappedRequest;

    private WebResourceRequestAdapter(com.tencent.smtt.export.external.interfaces.WebResourceRequest wrappedRequest) {
        this.wrappedRequest = wrappedRequest;
    }

    @Override
    public Uri getUrl() {
        return wrappedRequest.getUrl();
    }

    @Override
    public boolean isForMainFrame() {
        return wrappedRequest.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return wrappedRequest.isRedirect();
    }

    @Override
    public boolean hasGesture() {
        return wrappedRequest.hasGesture();
    }

    @Override
    public String getMethod() {
        return wrappedRequest.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return wrappedRequest.getRequestHeaders();
    }
}
