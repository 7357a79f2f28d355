package com.u2020.sdk.x5;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * File picking for &lt;input type=file&gt; in the page, handed on by H5X5CacheWebVew.
 */
public interface X5FileChooser {
    /**
     * Single-file form: the callback takes one Uri.
     */
    void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture);

    /**
     * As in WebChromeClient, returning true takes the request, and filePathCallback must then be
     * answered.
     */
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams fileChooserParams);
}
