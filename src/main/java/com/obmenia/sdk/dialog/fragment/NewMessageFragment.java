/*
 * Shows a notice page in a WebView whose address comes from NoticeBean events posted on EventBus.
 * Each non-empty event loads the URL of its first data item, on the main thread. The fragment
 * registers for events when its view is created and unregisters in onDestroy. Links tapped inside
 * the page are not followed in place; UrlOverrideClient opens each one in CommonWebActivity,
 * passing the address as the "url" extra. rootView is inflated once and reused each time the view
 * is recreated.
 */
package com.obmenia.sdk.dialog.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.model.NoticeBean;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class NewMessageFragment extends Fragment {

    private String url;
    private WebView webView;
    /**
     * Set by whichever onAttach overload the platform calls, and used by UrlOverrideClient to
     * build its Intent.
     */
    private Context context;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Older platforms call only this Activity overload, so both overloads store the context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        EventBus.getDefault().register(this);
        // Inflating only on the first call keeps one view tree across recreations.
        if (rootView == null) {
            rootView = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_notice_newmessage"), null);//加载布局
        }
        // A reused rootView can still be attached to the old container, and returning a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initWebView(rootView);
        return rootView;
    }

    private void initWebView(View rootView) {
        webView = (WebView) rootView.findViewById(RUtils.addRInfo("id", "buer_wv_notice"));
        WebSettings webSettings = webView.getSettings();
        //设置js可用
        webSettings.setJavaScriptEnabled(true);
        //设置缩放功能
        webSettings.setSupportZoom(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        // Uses a cached copy whenever one exists, even if it has expired, and goes to the network
        // only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new UrlOverrideClient());
        //设置显示缩放按钮
        webSettings.setBuiltInZoomControls(false);
        //使用webview 设置适应屏幕
        webSettings.setUseWideViewPort(true);
        webView.setInitialScale(70);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * For an event with three items, only item 0's URL is loaded. A null event or an empty data
     * list returns without loading anything.
     */
    public void onEventMainThread(NoticeBean event) {
        if (event != null) {
            if (event.getData().size() > 0)
                url = event.getData().get(0).getURL();
        }
        if (event == null || event.getData().size() == 0) {
            return;
        }
        String url = event.getData().get(0).getURL();
        if (BaseInfo.gSessionObj != null
                && BaseInfo.gSessionObj.getInfo().getUid() != null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url);
        }
    }

    class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            startActivity(new Intent(context, CommonWebActivity.class).putExtra("url", url));
            return true;
        }
    }
}
