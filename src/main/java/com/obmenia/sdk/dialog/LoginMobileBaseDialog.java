/*
 * Shows a square dialog holding the phone-number verification view, opened from
 * LoginDialog_tencent. initView registers with EventBus and adds the view. Code 1 events close the
 * dialog and code 2 events replace the view with a fresh one. onStart sizes the window from the
 * screen's shorter side.
 */
package com.obmenia.sdk.dialog;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.sdk.login.LoginByPhoneNunView_tencent;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class LoginMobileBaseDialog extends BaseDialogFragment implements View.OnClickListener {
    private LinearLayout loginControl;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The square uses 80% of the shorter side: a 1920x1080 landscape screen gives 0.8 ×
            // 1080 = 864, so the window is 864x864.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int)(dm.heightPixels * 0.8), (int)(dm.heightPixels * .8));
            } else {
                getDialog().getWindow().setLayout((int)(dm.widthPixels * 0.8), (int)(dm.widthPixels * .8));
            }
        }
        //去掉外部点击取消
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * 手机号验证登录页面
     */
    private void showPhoneLoginView() {
        // The view receives this dialog so it can act on the dialog that hosts it.
        LoginByPhoneNunView_tencent loginByPhoneNunView = new LoginByPhoneNunView_tencent(mContext, this);
        loginControl.addView(loginByPhoneNunView, createLayoutParams());
    }

    /**
     * 创建一个布局参数
     */
    private LinearLayout.LayoutParams createLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        int code = event.getCode();
        if (code == 1) {
            dismiss();
        } else if (code == 2) {
            // Clearing first keeps a single phone view in the container after a code 2 event.
            loginControl.removeAllViews();
            loginControl.addView(new LoginByPhoneNunView_tencent(mContext, this), createLayoutParams());
        }
    }

    /**
     * 初始化界面控件
     */
    @Override
    public void initView(View v) {
        // Registration comes before the view is added, so events raised by that view can reach
        // this dialog.
        EventBus.getDefault().register(this);
        loginControl = (LinearLayout) v.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
        showPhoneLoginView();
    }

    @Override
    public String getLayoutId() {
        return "buer_login_mobile";
    }
}
