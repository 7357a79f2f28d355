/*
 * Collects a phone number and an SMS code to bind a phone to the logged-in account. The get-code
 * button posts the username and phone to "bind_phone_code" and starts its countdown on success.
 * The bind button posts the code to "bind_phone", marks the cached session as bound and notifies
 * the callback before dismissing. Both buttons refuse empty fields with a toast of the field's
 * hint, and each valid tap sends an event id to LogReporter.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.connect.SdkManager;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.BindPhoneResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;
import com.obmenia.sdk.widget.CustomEditText;

public class BindingPhoneDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView closeIcon;
    private CustomEditText phoneInput;
    private CustomEditText codeInput;
    private CountDownTimerButton getCodeButton;
    private Button bindButton;
    private TextView titleView;

    /**
     * Optional: when it is null, binding and closing still work but nothing is notified.
     */
    private BindingCallback callback;

    /**
     * 设置绑定手机回调
     *
     * @param callback 绑定成功或关闭时回调
     */
    public void setCallback(BindingCallback callback) {
        this.callback = callback;
    }

    @TargetApi(16)
    @Override
    public void initView(View view) {

        closeIcon = view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeIcon.setOnClickListener(this);

        phoneInput = view.findViewById(RUtils.addRInfo("id", "buer_account_phone"));
        codeInput = view.findViewById(RUtils.addRInfo("id", "buer_et_input_code"));

        getCodeButton = view.findViewById(RUtils.addRInfo("id", "buer_btn_get_code"));
        getCodeButton.setOnClickListener(this);

        bindButton = view.findViewById(RUtils.addRInfo("id", "buer_btn_bind_phone"));
        bindButton.setOnClickListener(this);

        titleView = view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("绑定手机");

        SdkManager.isBuerChannel();
        // Event "310" is sent after the first layout pass in which this dialog is visible.
        onInflateFinishReport(view,"310");
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_binding_phone";
    }

    @Override
    public void onClick(View view) {

        if (view == getCodeButton) {
            if (TextUtils.isEmpty(phoneInput.getText())) {
                // The field's hint doubles as the error text, so changing the hint changes the
                // toast.
                ToastUtils.toastShow(mContext, phoneInput.getHint() + "");
                return;
            }
            LogReporter.getInstance().reportEvent("320");
            requestCode();
        } else if (view == bindButton) {
            if (TextUtils.isEmpty(phoneInput.getText())) {
                ToastUtils.toastShow(mContext, phoneInput.getHint() + "");
                return;
            }
            if (TextUtils.isEmpty(codeInput.getText())) {
                ToastUtils.toastShow(mContext, codeInput.getHint() + "");
                return;
            }

            LogReporter.getInstance().reportEvent("330");
            bindPhone();
        } else if (view == closeIcon) {
            // onClose runs before dismiss, so the callback sees the dialog still attached.
            if (callback != null) {
                callback.onClose();
            }
            dismiss();
        }
    }

    private void bindPhone() {

        // Only the trimmed code is sent in this request; the phone number field is not included. A
        // progress dialog is shown on mContext while it runs.
        HttpUtils.getInstance().postBASE_URL().addDo("bind_phone").isShowprogressDia(mContext, true, "正在绑定手机...")
                .addParams("code", codeInput.getText().toString().trim())
                .build().execute(new CallBackAdapter<BindPhoneResult>(BindPhoneResult.class) {
            @Override
            protected void onNext(BindPhoneResult result) {
                // Updates the cached session in place, so later reads of BaseInfo.gSessionObj
                // report the phone as bound.
                BaseInfo.gSessionObj.getInfo().setBindPhone(1);
                ToastUtils.toastShow(BindingPhoneDialog.this.mContext, "手机绑定成功");
                if (null != callback) {
                    callback.onBindSuccess();
                }
                BindingPhoneDialog.this.dismiss();
            }
        });
    }

    private void requestCode() {
        // The username comes from the current BeSdk user, so this assumes a user is logged in.
        HttpUtils.getInstance().postBASE_URL().addDo("bind_phone_code")
                .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, true, "正在获取验证码...")
                .addParams("phone", phoneInput.getText().toString().trim())
                .build().execute(new CallBackAdapter<BaseData>(BaseData.class) {

            @Override
            protected void onNext(BaseData result) {
                ToastUtils.toastShow(BindingPhoneDialog.this.mContext, "验证码已发送");
                // The countdown starts only after the server accepts the request, so a failed
                // request leaves the button ready for another try.
                getCodeButton.startTimer();
            }

        });
    }

    public interface BindingCallback {

        void onBindSuccess();

        void onClose();
    }
}
