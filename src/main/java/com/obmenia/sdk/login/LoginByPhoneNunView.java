/*
 * Builds the phone-number login panel with a two-step flow. The get-code button posts the phone
 * number, and a successful reply is kept in mGetVerificationCodeResult and starts the button's
 * countdown. The login button works only once such a reply exists in this view. It then posts the
 * typed code with BaseInfo.tempPhpsessid, stores the returned session in BaseInfo, and passes
 * control to LoginManager. Both buttons ignore clicks while their required fields are empty.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.LoginManager;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;

public class LoginByPhoneNunView extends FrameLayout implements View.OnClickListener{
    private View mView;//当前视图
    private Activity mActivity;
    private EditText mET_PhoneNumInput;//手机号输入框
    private EditText mET_VerificationCodeInput;//验证码输入框
    private CountDownTimerButton mBtn_GetVerificationCode;//获取验证码按钮
    private Button mBtn_LoginByPhoneNum;//手机号登录按钮
    /**
     * Set only by a successful code request; a non-null value is what allows doPhoneLogin to send
     * the login request.
     */
    private GetVerificationCodeResult mGetVerificationCodeResult;

    public LoginByPhoneNunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, RUtils.addRInfo("layout","buer_login_phonenum"),null);
    }

    public LoginByPhoneNunView(Context context) {
        super(context);
        // The context must be an Activity, because it is cast here and later used for dialogs and
        // toasts.
        mActivity = ((Activity)context);
        mView = inflate(context, RUtils.addRInfo("layout","buer_login_phonenum"),this);
        initView();
    }

    private void initView() {
        mET_PhoneNumInput = ((EditText) mView.findViewById(RUtils.addRInfo("id", "buer_phonenum_input")));
        mET_VerificationCodeInput = ((EditText) mView.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input")));
        mBtn_GetVerificationCode = ((CountDownTimerButton) mView.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode")));
        mBtn_LoginByPhoneNum = ((Button) mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_phonenum")));
        mBtn_GetVerificationCode.setOnClickListener(this);
        mBtn_LoginByPhoneNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored without any message when the phone field is empty, or, for login,
        // when the code field is empty.
        if (v == mBtn_GetVerificationCode && !TextUtils.isEmpty(mET_PhoneNumInput.getText())) {
            LogReporter.getInstance().reportEvent("80");
            getVerificationCode();
        } else if (v == mBtn_LoginByPhoneNum && !TextUtils.isEmpty(mET_PhoneNumInput.getText()) && !TextUtils.isEmpty(mET_VerificationCodeInput.getText())) {
            doPhoneLogin();
        }
    }

    private void getVerificationCode() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_login_phone_code")
                .addParams("phone", mET_PhoneNumInput.getText().toString())
                .isShowprogressDia(mActivity, true, "验证码发送中")
                .build()
                .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                    @Override
                    protected void onNext(GetVerificationCodeResult result) {
                        // The reply itself is not read; only its presence gates login.
                        mGetVerificationCodeResult = result;
                        // The countdown starts only after a successful reply, so a failed request
                        // leaves the button ready to be pressed again.
                        mBtn_GetVerificationCode.startTimer();
                        ToastUtils.toastShow(mActivity, "发送验证码成功");
                    }
                });
    }

    private void doPhoneLogin() {
        // Without a prior successful code request, only a toast is shown and nothing is sent.
        if (mGetVerificationCodeResult != null) {
            LogReporter.getInstance().reportEvent("90");
            // The request carries the stored BaseInfo.tempPhpsessid rather than the phone number,
            // plus the typed code.
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("check_login_phone_code")
                    .addParams("phpsessid", BaseInfo.tempPhpsessid)
                    .addParams("code",mET_VerificationCodeInput.getText().toString())
                    .isShowprogressDia(mActivity, true, "登陆中...")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn gSessionObj) {
                            // The session is stored globally before onLoginSuccess runs.
                            BaseInfo.gSessionObj=gSessionObj;
                            // The password comes from the response info, not from user input.
                            // Remember-password is passed as true, and BaseInfo.gContext is cast
                            // to Activity.
                            LoginManager.getInstance().onLoginSuccess((Activity) BaseInfo.gContext, gSessionObj, gSessionObj.getInfo().getP(), true,"1",true);
                            LogReporter.getInstance().reportPhoneLogin(mActivity,gSessionObj.getInfo().getUname());
                        }

                        @Override
                        public void onErrorData(int errorCode, String errorInfo,String url, String data) {
                            LogReporter.getInstance().reportError(1,errorInfo,url, data);
                        }

                        @Override
                        protected void onErrorJavaBean(LoginReturn loginReturn) {
                        }
                    });
        } else {
            ToastUtils.toastShow(mActivity,"请先获取验证码");
        }
    }
}
