/*
 * Account-upgrade form that collects a new account name, a password and an SMS code. The code
 * button calls accountUpCode and starts the button's countdown only on success. The upgrade button
 * checks that all three fields are non-empty, then posts accountUp with type 2. On success it
 * removes the old account from AccountStore, marks the session as upgraded and renames it, then
 * posts AccountUpgradeEvent, which AccountDialog handles by dismissing itself and asking for a
 * fresh login. The dialog is not cancelable, so it closes only through its close button or a
 * successful upgrade.
 */
package com.obmenia.sdk.dialog;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.SdkManager;
import com.obmenia.demo.eventbus.AccountUpgradeEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import de.greenrobot.event.EventBus;

/**
 * 账号升级dialog
 */

public class AccountUpgradeDialog extends BaseDialogFragment implements View.OnClickListener {

    private Button upgradeButton;     //升级按钮
    private CountDownTimerButton getCodeButton;//获取验证码
    private EditText accountInput;
    private EditText passwordInput;
    private EditText codeInput;
    private CheckBox hidePasswordCheck;
    private ImageView closeButton;
    private TextView titleView;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void initView(View view) {

        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("账号升级");

        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);

        accountInput = (EditText) view.findViewById(RUtils.addRInfo("id", "buer_account_input_account"));
        passwordInput = (EditText) view.findViewById(RUtils.addRInfo("id", "buer_et_ungraccount_password"));
        codeInput = (EditText) view.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));
        getCodeButton = (CountDownTimerButton) view.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));
        getCodeButton.setOnClickListener(this);
        upgradeButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_upgrade_account"));
        upgradeButton.setOnClickListener(this);

        hidePasswordCheck = (CheckBox) view.findViewById(RUtils.addRInfo("id", "buer_cb_upgrade_hide_show"));
        // When checked, the password field shows plain text through
        // HideReturnsTransformationMethod; when unchecked, it goes back to
        // PasswordTransformationMethod masking.
        hidePasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //动态切换是否明文的密码状态
                if (isChecked) {//isChecked==true 设置为明文 ，隐藏--->显示 HideReturnsTransformationMethod.getInstance()
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示
                } else {//isChecked==false 设置为掩文 显示--->隐藏  PasswordTransformationMethod.getInstance()
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏
                }
                //切换后将EditText光标置于末尾
                passwordInput.setSelection(passwordInput.length());
            }
        });

        SdkManager.isBuerChannel();

        // Back-press and outside taps are ignored; only the close button or a successful upgrade
        // dismisses the dialog.
        setCancelable(false);
        onInflateFinishReport(view,"230");//浏览事件
    }

    private void upgradeAccount(final String account, String password, String codeStr) {
        // When CommonUtils.isFastDoubleClick(300L) reports a repeat, the call returns before
        // logging or sending, so one burst of taps sends at most one upgrade.
        if (CommonUtils.isFastDoubleClick(300L)) {
            return;
        }
        LogReporter.getInstance().report("250");//点击事件
        // Uses the same endpoint as AccountDialog's status query, but type 2 performs the upgrade.
        // It sends the trimmed inputs along with the current user id.
        HttpUtils.getInstance().postBASE_URL()
                .isShowprogressDia(mContext, true, "正在升级账号")
                .addDo("accountUp")
                .addParams("type", "2")
                .addParams("uname", account)
                .addParams("pwd", password)
                .addParams("phone_code", codeStr)
                .addParams("uid", BeSdk.getInstance().getUser().getUserID())
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        //移除升级前的账号记录
                        AccountStore.removeAccount(BaseInfo.gSessionObj.getInfo().getUname());
                        BaseInfo.isHaveAccountUpgrade = 1;//0, 为可以升级,1,为无升级选项(已升级)
                        // Both the session flag and this constant are updated, so code that reads
                        // either one sees the account as upgraded.
                        Constants.BUER_ISUPDATA_ACCOUNT = true;//升级成功，该状态变更
                        BaseInfo.gSessionObj.getInfo().setUname(account);//升级后需要保存其新账号到sessioninfo里面
                        AccountUpgradeEvent accountUpgradeEvent = new AccountUpgradeEvent(account);
                        // AccountDialog's onEvent(AccountUpgradeEvent) reacts to this by hiding
                        // its upgrade button, dismissing and showing the re-login prompt.
                        EventBus.getDefault().post(accountUpgradeEvent);//发送更新账号成功的通知
                        dismiss();//账号升级成功，dialog消失
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == upgradeButton) {//升级账号
            // The checks run in order, so only the first empty field produces a toast; the values
            // are trimmed only when passed on.
            if (TextUtils.isEmpty(accountInput.getText())) {
                ToastUtils.toastShow(mContext, "请输入账号");
            } else if (TextUtils.isEmpty(passwordInput.getText())) {
                ToastUtils.toastShow(mContext, "请输入密码");
            } else if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtils.toastShow(mContext, "请输入手机验证码");
            } else {
                upgradeAccount(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim(), codeInput.getText().toString().trim());
            }

        } else if (v == getCodeButton) {//获取验证码，防止连击
            // The same 300 ms double-click guard as upgradeAccount, applied before the click event
            // code "240" is reported.
            if (CommonUtils.isFastDoubleClick(300L)) {
                return;
            }
            LogReporter.getInstance().report("240");//点击事件
            requestVerificationCode();
        } else if (closeButton == v) {
            dismiss();
        }
    }

    /**
     * 获取验证码接口
     */
    private void requestVerificationCode() {
        // Sends no account parameters of its own. The countdown starts only in onNext, so after a
        // failed request the button can be tapped again at once.
        HttpUtils.getInstance().postBASE_URL()
                .isShowprogressDia(mContext, true, "正在获取验证码")
                .addDo("accountUpCode")
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        ToastUtils.toastShow(mContext, "验证码已成功发送");
                        getCodeButton.startTimer();//倒计时按钮倒计时
                    }
                });
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_account_upgrade";
    }
}
