/*
 * Runs the first step of a password reset in a dialog. The user enters an account name and phone
 * number, asks the server for a verification code, then submits the code for checking. A
 * successful code request starts the button countdown and keeps the session id from the reply in
 * sessionId. A successful check opens SetPsdDialog with the trimmed account name and that
 * sessionId, and this dialog dismisses itself when SetPsdDialog reports completion. The check
 * request itself sends BaseInfo.tempPhpsessid as phpsessid; the stored sessionId goes only to
 * SetPsdDialog.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.dialog.callback.SimpleCallback;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import com.obmenia.sdk.widget.CustomEditText;

/**
 * 忘记密码Dialog
 */

public class ForgetPsdDialog extends BaseDialogFragment implements View.OnClickListener {

    private CustomEditText accountInput;
    private CustomEditText phoneInput;
    private CustomEditText codeInput;
    private CountDownTimerButton codeButton;
    private Button submitButton;
    private ImageView closeButton;
    private TextView titleView;

    /**
     * Set only by a successful code request. If the user submits a code without a successful
     * request in this dialog instance, it stays null and SetPsdDialog receives null.
     */
    private String sessionId;
    public ForgetPsdDialog() {

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {
        // Each id name has to exist in the buer_dialog_forget_psd layout. codeButton, submitButton
        // and closeButton are dereferenced right after lookup, so a missing id fails here.
        accountInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_input_account"));
        phoneInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_input_phone"));
        codeInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_et_input_code"));

        codeButton = (CountDownTimerButton) view.findViewById(RUtils.addRInfo("id", "buer_btn_get_code"));
        codeButton.setOnClickListener(this);

        submitButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_bind_phone"));
        submitButton.setOnClickListener(this);

        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("忘记密码");

        // Back presses and outside taps do not close the dialog, so the close icon and
        // SetPsdDialog's completion callback are the exits shown here.
        setCancelable(false);

    }

    @Override
    public void onClick(View v) {
        // The three ifs are not chained with else, but v is a single view, so at most one matches.
        // Each branch checks its fields in order and stops with a toast at the first empty one.
        // Emptiness is tested before trimming, so an input of "   " passes the check and is sent
        // as "".
        if (codeButton == v) {
            // 获取验证码
            if (TextUtils.isEmpty(accountInput.getText())) {
                Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(phoneInput.getText())) {
                Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            requestVerificationCode(accountInput.getText().toString().trim(), phoneInput.getText().toString().trim());
        }
        if (submitButton == v) {
            // 提交验证
            if (TextUtils.isEmpty(accountInput.getText())) {
                Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(phoneInput.getText())) {
                Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(codeInput.getText())) {
                Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            // verifyCode sends only the code and the stored phpsessid; account and phone are not
            // sent again at this step.
            verifyCode();
        }
        if (v == closeButton) {
            dismiss();
        }
    }

    private void verifyCode() {
        // 埋点
        LogReporter.getInstance().report("120");

        // Posts do=getpwd_mobile_check with no progress dialog, unlike the code request. Only
        // onNext is overridden, so a failed check leaves the dialog open with nothing opened.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("getpwd_mobile_check")
                .addParams("code", codeInput.getText().toString().trim())
                .addParams("phpsessid", BaseInfo.tempPhpsessid)
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult result) {
                        openSetPsdDialog();
                    }
                });
    }

    private void openSetPsdDialog() {
        // The account name is read again from the input, so edits made after the code was sent are
        // what SetPsdDialog gets. The callback closes this dialog once the new-password step
        // completes.
        new SetPsdDialog(accountInput.getText().toString().trim(), sessionId, new SimpleCallback() {
            @Override
            public void onComplete() {
                dismiss();
            }
        }).show(getFragmentManager(), "setPsdDialog");
    }

    /**
     * Posts do=getpwd_mobile_code with uname and phone and shows a progress dialog during the
     * request. On success it toasts, starts the countdown and stores the reply's session id for
     * openSetPsdDialog.
     */
    private void requestVerificationCode(String account, String phoneStr) {
        // 链接服务器获取验证码
        HttpUtils.getInstance().postBASE_URL()
                .addDo("getpwd_mobile_code")
                .addParams("uname", account)
                .addParams("phone", phoneStr)
                .isShowprogressDia(mContext, true, "正在获取验证码...")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult result) {
                        Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_SHORT).show();
                        codeButton.startTimer();
                        sessionId = result.getSessionId();
                    }
                });
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_forget_psd";
    }
}
