/*
 * Dialog fragment that shows an agreement page in a WebView with refuse and agree buttons. A
 * caller builds it with getInstance, sets the page URL and optionally an agree listener, then
 * shows it. initView binds the views by resource name, loads the URL after a delay, and reveals
 * the content once loading reaches 100 percent. Refusing finishes the Activity and ends the
 * process, while agreeing runs the listener, or just dismisses when none was set.
 */
package com.obmenia.sdk.permission;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class ProtocolDialog extends BaseDialogFragment {

    /**
     * URL read by the delayed load in initView, so it must be set before that load runs.
     */
    private String guideline;

    private WebView webView;
    private View progressBar;
    private View protocolLayout;


    private TextView liftButton;
    private TextView rightButton;
    private String liftText = "拒绝";
    private String rightText = "同意";
    private View.OnClickListener rightClickListener;

    public static ProtocolDialog getInstance() {
        ProtocolDialog myDialog = new ProtocolDialog();
        // Kept across activity recreation, so the guideline and the agree listener stay set.
        myDialog.setRetainInstance(true);
        return myDialog;
    }

    public ProtocolDialog setGuideline(String guideline) {
        this.guideline = guideline;
        return this;
    }

    public ProtocolDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    @Override
    public void initView(View view) {

        setCancelable(false);

        // Ids are looked up by name through RUtils, so the layout must define exactly these names.
        protocolLayout = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_ll_protocol"));
        progressBar = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_pb_wv"));
        webView = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_wb_dialog_content"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport together with overview mode scales the page to fit the dialog's width.
        webView.getSettings().setUseWideViewPort(true);//适应一个屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The load starts one second after view setup; until progress reaches 100, the content
        // layout stays hidden behind the progress bar.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(guideline);
            }
        }, 1000);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the exact value 100 switches the views; any lower progress leaves the bar
                // showing.
                if (newProgress == 100) {
                    protocolLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });


        liftButton = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_lift"));
        liftButton.setText(liftText);
        liftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing finishes the Activity and then exits the whole process with status 0,
                // not only this screen.
                getActivity().finish();
                System.exit(0);
            }
        });
        rightButton = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_right"));
        rightButton.setText(rightText);
        // The listener is read only here, so one set after the view is created is never attached.
        if (null != rightClickListener) {
            rightButton.setOnClickListener(rightClickListener);
        } else {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();
                }
            });
        }


    }

    @Override
    public void onDestroyView() {
        // Dismissing the old window on recreation must not remove the retained fragment once its
        // new window shows.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * When this instance is visible and a fragment with the same tag is already in the manager,
     * the call returns without adding a second copy.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (isVisible()) {
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null) {
                return;
            }
        }
        super.show(manager, tag);
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_protocol_guideline";
    }
}
