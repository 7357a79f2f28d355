/*
 * Shows an announcement page in a WebView inside a dialog, loading the address passed as the tag
 * to show. A link to that same address loads in place. Links containing .apk, and any download the
 * WebView starts, go to an ACTION_VIEW intent, and other links open in CommonWebActivity. initView
 * binds the views and the close button, then initWebSettings configures the WebView and starts the
 * load.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;

/**
 * 公告页面dialog
 */
public class NoticeBeforeLoginDialog extends BaseDialogFragment {
    private WebView webView;
    private ImageView closeButton;
    private TextView titleText;
    private String url;

    @Override
    public void initView(View v) {
        webView = (WebView) v.findViewById(RUtils.addRInfo("id","buer_webview_notice"));
        closeButton = (ImageView) v.findViewById(RUtils.addRInfo("id","buer_iv_close_dia"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means the WebView never navigates on its own; only
                // the notice address is reloaded here.
                if (url.equals(NoticeBeforeLoginDialog.this.url)) {
                    view.loadUrl(url);
                } else {
                    // This is a substring test, so a URL with .apk anywhere, query included, is
                    // treated as a download.
                    if (url.contains(".apk")){
                        downloadApk(url);
                    } else {
                        // getActivity() is null once the fragment is detached, so the launch is
                        // skipped in that case.
                        if (getActivity() != null) {
                            getActivity().startActivity(new Intent(getActivity(), CommonWebActivity.class).putExtra("url", url));
                        }
                    }
                }
                return true;
            }
        });
        titleText = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleText.setText("公告");
        initWebSettings();
    }

    private void initWebSettings() {
        // The layout algorithm is set three times; NARROW_COLUMNS, set last, is the one that
        // applies.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBlockNetworkImage(false);
        if(Build.VERSION.SDK_INT >= 21){
            // On API 21 and above, http resources on an https page are not loaded.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Loads the url field, which show() must already have set when initView runs.
        webView.loadUrl(url);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.i("DownloadListener url : " + url);
                downloadApk(url);
            }
        });
        if (Build.VERSION.SDK_INT > 15) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // File access stays off, and on API 16 and above pages loaded from file URLs cannot read
        // other files or origins.
        webView.getSettings().setAllowFileAccess(false);
    }

    private void downloadApk(String url) {
        Uri uri = Uri.parse(url);
        // ACTION_VIEW lets the system choose a handler for the link; startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        startActivity(intent);
    }

    @Override
    public void show(FragmentManager fragmentManager, String s) {
        super.show(fragmentManager, s);
        // the tag passed to show() is the notice page address
        url = s;
        Log.e(s);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i("news dialog dismiss");
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_notice_beforelogin";
    }
}
