/*
 * A dialog fragment offers login through QQ or WeChat. Each button first dismisses the dialog,
 * then reads that platform's app id from manifest metadata through CommonUtils. If the id is
 * unusable it shows a toast; otherwise it passes the id to the PlatformManager singleton. onStart
 * stretches the dialog window past the screen size by the status bar height, and getLayoutId
 * supplies the layout by resource name.
 */
package com.obmenia.sdk.activity;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.utils.login.PlatformManager;

public class ChooseLoginTypeActivity extends BaseDialogFragment {

    private final String sdkName = "buer";
    private ImageView qqButton;
    private ImageView wxButton;

    @Override
    public void initView(View contentView) {
        qqButton = (ImageView) contentView.findViewById(RUtils.addRInfo("id", "buer_imgbtn_qq"));
        wxButton = (ImageView) contentView.findViewById(RUtils.addRInfo("id", "buer_imgbtn_wx"));
        wxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the id is checked, so it closes even when the id
                // is missing and only the toast remains visible.
                dismiss();
                //获得微信的appid
                String WXID = CommonUtils.getStringFromMateData(getActivity(), "BUER_WXAPPID");
                // The literal strings "null" and "0" count as unset, the same as an empty value,
                // so any of the three stops the WeChat login.
                if (TextUtils.isEmpty(WXID) || WXID.equals("null") || WXID.equals("0")) {
                    ToastUtils.toastShow(getActivity(), "缺少微信appid");
                } else {
                    PlatformManager.getInstance().loginWithWechat(WXID);
                }
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                //获得QQ的appid
                String QQID = CommonUtils.getStringFromMateData(getActivity(), "BUER_QQAPPID");
                // QQ applies the same three rejection cases as WeChat: empty, "null" or "0".
                if (TextUtils.isEmpty(QQID) || QQID.equals("null") || QQID.equals("0")) {
                    ToastUtils.toastShow(getActivity(), "缺少QQappid");
                } else {
                    PlatformManager.getInstance().loginWithQQ(QQID);

                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The status bar height is added to both sizes. For example, a 1080x2160 display with
            // a 72 px status bar gives a 1152x2232 window.
            getDialog().getWindow().setLayout(dm.widthPixels + getStatusBarHeight(), dm.heightPixels + getStatusBarHeight());
        }
    }

    /**
     * The system dimen is looked up by name. A resource id of 0 means it was not found, and the
     * height then stays 0.
     */
    private int getStatusBarHeight() {   //获取状态栏的高度
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    public String getLayoutId() {
        return "buer_tencentlogin_layout";
    }


}
