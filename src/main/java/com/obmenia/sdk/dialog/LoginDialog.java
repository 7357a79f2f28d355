/*
 * Hosts the SDK login dialog. It swaps one of three content views (account login, phone login or
 * quick registration) into a single container and relabels the title and the two tab texts to
 * match. initView registers with EventBus, binds the views and picks the first page. Clicks are
 * routed by the tab's current text, so each show method must set the labels that onClick later
 * compares. Bus events either dismiss the dialog or rebuild the phone view, and onDestroyView
 * unregisters.
 */
package com.obmenia.sdk.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.demo.eventbus.LoginEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.login.LoginByAccountView;
import com.obmenia.sdk.login.LoginByPhoneNunView;
import com.obmenia.sdk.login.RegisterQuickView;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

public class LoginDialog extends BaseDialogFragment implements View.OnClickListener {
    private LinearLayout loginControl;
    private TextView phoneLoginTab, titleText, accountTab, versionText;

    @Override
    public void onStart() {
        super.onStart();
        //去掉外部点击取消
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // The container is emptied before dispatch, so each show method adds into an empty
        // container. The branch is chosen by the tab's current text rather than by a fixed role,
        // because every show method relabels the tabs.
        loginControl.removeAllViews();
        if (v == phoneLoginTab) {
            // On the phone-login page this same tab reads 账号注册, so there it leads to registration
            // instead.
            if (phoneLoginTab.getText().equals("手机登录")) {
                showPhoneLogin();
            } else if (phoneLoginTab.getText().equals("账号注册")) {
                showRegisterQuick();
            }
        } else if (v == accountTab) {
            // 账号登录 appears on the register page and 已有账号 on the phone page; both open account
            // login and send the same report code.
            if (accountTab.getText().equals("账号登录")) {
                LogReporter.getInstance().report("100");
                showAccountLogin();
            } else if (accountTab.getText().equals("已有账号")) {
                LogReporter.getInstance().report("100");
                showAccountLogin();
            } else if (accountTab.getText().equals("账号注册")) {
                showRegisterQuick();
            }
        }
    }

    /**
     * 切换到账号登录界面
     */
    private void showAccountLogin() {
        if (titleText != null) {
            titleText.setText("账号登录");
        }
        if (phoneLoginTab != null) {
            phoneLoginTab.setText("手机登录");
        }
        if (accountTab != null) {
            accountTab.setText("账号注册");
        }
        // A fresh view is built on every switch rather than reusing an earlier one.
        LoginByAccountView loginView = new LoginByAccountView(mContext);
        onInflateFinishReport(loginView, "30");
        loginControl.addView(loginView, createLayoutParams());
    }

    /**
     * 默认作登录界面使用 1,如果有账户存在或开启了应用宝引导，展示账号登录界面
     * 2,如果有更新后的账号记录，展示账号登录界面
     * 3,其他情况，展示账号快速注册界面
     */
    private void showDefaultLogin() {
        boolean showYybGuide = CommonUtils.getBooleanFromMateData(mContext, "BUER_IS_YYB_GUIDE");
        // Saved accounts or the BUER_IS_YYB_GUIDE metadata flag come first, then the
        // BUER_ISUPDATA_ACCOUNT constant; only when all three fail does registration open.
        if ((AccountStore.loadAccounts() != null && AccountStore.loadAccounts().size() > 0) || showYybGuide) {
            showAccountLogin();
        } else if (Constants.BUER_ISUPDATA_ACCOUNT) {
            showAccountLogin();
        } else {
            showRegisterQuick();
        }
    }

    /**
     * 切换到手机登录界面
     */
    private void showPhoneLogin() {
        if (titleText != null) {
            titleText.setText("手机登录");
        }
        if (phoneLoginTab != null) {
            phoneLoginTab.setText("账号注册");
        }
        if (accountTab != null) {
            accountTab.setText("已有账号");
        }
        LoginByPhoneNunView loginByPhoneView = new LoginByPhoneNunView(mContext);
        LogReporter.getInstance().report("70");
        loginControl.addView(loginByPhoneView, createLayoutParams());
    }

    /**
     * 切换到账号快速注册界面
     */
    private void showRegisterQuick() {
        if (titleText != null) {
            titleText.setText("账号注册");
        }
        if (accountTab != null) {
            accountTab.setText("账号登录");
        }
        if (phoneLoginTab != null) {
            phoneLoginTab.setText("手机登录");
        }
        RegisterQuickView registerQuickView = new RegisterQuickView(mContext);
        onInflateFinishReport(registerQuickView, "20");
        loginControl.addView(registerQuickView, createLayoutParams());
    }

    /**
     * 创建一个布局参数
     */
    private LinearLayout.LayoutParams createLayoutParams() {
        // Each child fills the container's width and takes its own height.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The report is sent after the base dismissal, on every path through dismiss, including a
        // code 1 event.
        LogReporter.getInstance().report("40");
    }

    /**
     * EventBus calls this on the main thread because of the method name. Code 1 closes the dialog,
     * code 2 warns about the SIM card and SMS permission and reloads a phone view without
     * relabelling the tabs, and other codes are ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        int code = event.getCode();
        if (code == 1) {
            dismiss();
        } else if (code == 2) {
            ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
            loginControl.removeAllViews();
            loginControl.addView(new LoginByPhoneNunView(mContext), createLayoutParams());
        }
    }

    /**
     * 初始化界面控件
     */
    @Override
    public void initView(View v) {
        // The guard keeps a repeated initView from registering twice; the matching unregister is
        // in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loginControl = (LinearLayout) v.findViewById(RUtils.addRInfo("id", "buer_linearlayout_logincontrol"));
        phoneLoginTab = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_phonelogin"));
        titleText = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        accountTab = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_registeraccount"));
        versionText = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_version_code"));
        // The version label is optional in the layout, while the two tabs are used without a check
        // and must exist.
        if (versionText != null) {
            versionText.setText("v1.0.4");
        }
        phoneLoginTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);
        // This runs last because the show methods need loginControl and the tabs already bound.
        showDefaultLogin();
    }

    /**
     * 关闭页面要注销eventbus
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Views are cleared before unregistering; a failure here is logged and does not stop
            // the unregister below.
            if (loginControl != null) {
                loginControl.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LoginDialog onDestroyView:" + e.getMessage());
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getLayoutId() {
        return "buer_login_child";
    }
}
