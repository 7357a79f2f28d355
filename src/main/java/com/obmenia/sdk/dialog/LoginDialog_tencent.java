/*
 * Drives an alternate login dialog whose content area shows either an account-login view or a
 * quick-register view. Each view receives this dialog, so it can call the public show methods to
 * switch pages. Image buttons swap that content, open a separate phone-code dialog, or only log.
 * EventBus registration happens in initView and is undone in both dismiss and onDestroy, and a
 * login event with code 1 closes the dialog.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.login.LoginByAccountView_tencent;
import com.obmenia.sdk.login.RegisterQuickView_tencent;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.RUtils;
import de.greenrobot.event.EventBus;

public class LoginDialog_tencent extends BaseDialogFragment implements View.OnClickListener {
    private ImageView onekeyButton, verificationButton, registerButton, qqLoginButton, wxLoginButton;
    private LinearLayout loginControl;
    private LoginMobileBaseDialog mobileDialog;
    private TextView versionText;

    @Override
    public void onStart() {
        super.onStart();
        //去掉外部点击取消
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v == onekeyButton) {
            showAccountLogin();
        } else if (v == verificationButton) {
            // Hands off to LoginMobileBaseDialog under tag 2 and then closes this dialog; allowing
            // state loss keeps the dismissal from throwing if the activity state was already
            // saved.
            mobileDialog = new LoginMobileBaseDialog();
            mobileDialog.show(getFragmentManager(), "2");
            dismissAllowingStateLoss();
        } else if (v == registerButton) {
            showRegisterView();
        } else if (v == qqLoginButton) {
            // The QQ and WeChat buttons only write a log line here.
            Log.i("qq login");
        } else if (v == wxLoginButton) {
            Log.i("wx login");
        }
    }

    /**
     * 账号登录界面
     */
    public void showAccountLogin() {
        // Both show methods clear the container first, so callers may switch pages in any order.
        loginControl.removeAllViews();
        LoginByAccountView_tencent loginView = new LoginByAccountView_tencent(mContext, this);
        loginControl.addView(loginView, createLayoutParams());
    }

    /**
     * 设置展示哪个界面
     */
    private void showInitialView() {
        Log.i("login showview oncreat");
        // With at least one saved account the login view opens; otherwise registration does.
        if (AccountStore.loadAccounts() != null && AccountStore.loadAccounts().size() > 0) {
            showAccountLogin();
        } else {
            //清空界面后在重新展示
            showRegisterView();
        }
    }

    /**
     * 账号注册页面
     */
    public void showRegisterView() {
        loginControl.removeAllViews();
        RegisterQuickView_tencent registerQuickView = new RegisterQuickView_tencent(mContext, this);
        loginControl.addView(registerQuickView, createLayoutParams());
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
        // Unregistering both here and in onDestroy covers a direct dismiss as well as a teardown
        // that skips it.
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
        }
    }

    /**
     * 初始化界面控件
     */
    @Override
    public void initView(View v) {
        // There is no isRegistered check here, so initView is expected to run once before each
        // unregister.
        EventBus.getDefault().register(this);
        versionText = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_version_code"));
        // The version label is used without a null check and must exist in this layout.
        versionText.setText("v1.0.4");
        loginControl = (LinearLayout) v.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
        onekeyButton = (ImageView) v.findViewById(RUtils.addRInfo("id", "buer_img_onekeyenter"));
        verificationButton = (ImageView) v.findViewById(RUtils.addRInfo("id", "buer_img_verificationcode"));
        qqLoginButton = (ImageView) v.findViewById(RUtils.addRInfo("id", "buer_img_qqlogin"));
        wxLoginButton = (ImageView) v.findViewById(RUtils.addRInfo("id", "buer_img_wxlogin"));
        onekeyButton.setOnClickListener(this);
        verificationButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        showInitialView();
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, which truncates
     * to 8.
     */
    public int dpToPx(float dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public String getLayoutId() {
        return "buer_login_child_tencent";
    }
}
