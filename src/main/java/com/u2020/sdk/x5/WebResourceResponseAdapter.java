/*
 * Wraps a platform android.webkit.WebResourceResponse as an X5 WebResourceResponse, so a response
 * built by the cache layer can be returned from X5's intercept callbacks. Every getter reads from
 * the wrapped response, and values come only from there.
 */
package com.u2020.sdk.x5;

import android.annotation.TargetApi;
import android.os.Build;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

/**
 * Adapter for WebResourceResponse.
 */
public class WebResourceResponseAdapter extends WebResourceResponse {

    public static WebResourceResponseAdapter adapter(android.webkit.WebResourceResponse webResourceResponse) {
        // A null response maps to null, which the intercept callbacks return so the engine loads
        // the resource itself.
        if (webResourceResponse == null) {
            return null;
        }
        return new WebResourceResponseAdapter(webResourceResponse);
    }

    private android.webkit.WebResourceResponse wrappedResponse;
    private WebResourceResponseAdapter(android.webkit.WebResourceResponse wrappedResponse) {
        this.wrappedResponse = wrappedResponse;
    }
    @Override
    public String getMimeType() {
        return wrappedResponse.getMimeType();
    }
    @Override
    public InputStream getData() {
        return wrappedResponse.getData();
    }
    /**
     * Status code, headers and reason phrase were added to the platform response in API 21, which
     * is why these three getters carry the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getStatusCode() {
        return wrappedResponse.getStatusCode();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Map<String, String> getResponseHeaders() {
        return wrappedResponse.getResponseHeaders();
    }
    @Override
    public String getEncoding() {
        return wrappedResponse.getEncoding();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public String getReasonPhrase() {
        return wrappedResponse.getReasonPhrase();
    }
}
