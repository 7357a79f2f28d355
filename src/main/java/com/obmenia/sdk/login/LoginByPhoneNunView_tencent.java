/*
 * A phone-number login panel built from a runtime-resolved layout, where the user requests an SMS
 * code and then submits it. The flow has two steps in a fixed order. getVerificationCode stores
 * the server result in mResult, and doPhoneLogin refuses to run until mResult exists, sending that
 * result's session id together with the typed code. A successful login is written to the shared
 * BaseInfo.gSessionObj, the hosting dialog is closed, and the result goes to LoginManager and
 * LogReporter. The back controls close the dialog and turn off auto-login in shared preferences.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.LoginManager;
import com.obmenia.sdk.dialog.LoginMobileBaseDialog;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CountDownTimerButton;

public class LoginByPhoneNunView_tencent extends FrameLayout implements View.OnClickListener {
	private View mView;
	private EditText mET_PhoneNumInput;
	private EditText mET_VerificationCodeInput;
	private CountDownTimerButton mBtn_GetVerificationCode;
	private Button mBtn_LoginByPhoneNum;
	private Activity mActivity;
	private ImageView buer_img_backtologintype;
	private TextView buer_tv_backtologintype;
	private TextView buer_tv_sdkversion;

	/**
	 * Null until a code request succeeds, and replaced by each later success; doPhoneLogin reads
	 * its session id so the check is tied to the last code sent.
	 */
	private GetVerificationCodeResult mResult;
	/**
	 * Hosting dialog, dismissed both by the back controls and by a successful login; only the
	 * second constructor sets it.
	 */
	private LoginMobileBaseDialog mLoginDialog;


	public LoginByPhoneNunView_tencent(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum_tencent"), null);
	}

	/**
	 * The context is cast to Activity, so it must be one; inflating with this as root makes mView
	 * and this reach the same children before initView looks them up.
	 */
	public LoginByPhoneNunView_tencent(Context context, LoginMobileBaseDialog mLoginDialog) {
		super(context);
		this.mLoginDialog = mLoginDialog;
		mActivity = (Activity) context;
		mView = inflate(context, RUtils.addRInfo("layout", "buer_login_phonenum_tencent"), this);
		initView();
	}

	private void initView() {
		// Looked up on this rather than mView, which finds the same child because the layout was
		// inflated into this view.
		buer_img_backtologintype = (ImageView) findViewById(RUtils.addRInfo("id", "buer_img_backtologintype"));
		buer_tv_backtologintype = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_backtologintype"));
		buer_tv_sdkversion = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_sdkversion"));
		buer_tv_sdkversion.setText("v1.0.4");
		
		mET_PhoneNumInput = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_phonenum_input"));
		
		mET_VerificationCodeInput = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_verificationcode_input"));

		mBtn_GetVerificationCode = (CountDownTimerButton) mView.findViewById(RUtils.addRInfo("id", "buer_btn_getverificationcode"));

		mBtn_LoginByPhoneNum = (Button) mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_phonenum"));

		// All four controls share this class as listener, and onClick tells them apart by
		// identity.
		mBtn_GetVerificationCode.setOnClickListener(LoginByPhoneNunView_tencent.this);
		mBtn_LoginByPhoneNum.setOnClickListener(LoginByPhoneNunView_tencent.this);
		buer_tv_backtologintype.setOnClickListener(LoginByPhoneNunView_tencent.this);
		buer_img_backtologintype.setOnClickListener(LoginByPhoneNunView_tencent.this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtn_GetVerificationCode) {
			getVerificationCode();
		} else if (v == mBtn_LoginByPhoneNum) {
			doPhoneLogin();
		} else if (v == buer_tv_backtologintype || v == buer_img_backtologintype) {
			mLoginDialog.dismissAllowingStateLoss();
			SPUtils.put(mActivity,"isautologin",false);
		}
	}

	private void getVerificationCode() {
		// The phone text is sent exactly as typed, with no local check; only a successful response
		// starts the button's countdown and stores the result.
		HttpUtils.getInstance().postBASE_URL().addDo("get_login_phone_code")
		.addParams("phone", mET_PhoneNumInput.getText().toString()).isShowprogressDia(mActivity, true,"验证码发送中").build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
			@Override
			protected void onNext(GetVerificationCodeResult result) {
				mBtn_GetVerificationCode.startTimer();
				mResult = result;
				ToastUtils.toastShow(mActivity,"发送验证码成功");
			}
		});
	}
	
	private void doPhoneLogin() {
		// Without an earlier successful code request there is no session id to send, so the user
		// only gets a toast and no request is made.
		if (mResult != null) {
			HttpUtils.getInstance().postBASE_URL().addDo("check_login_phone_code")
			.addParams("phpsessid", mResult.getSessionId())
			.addParams("code", mET_VerificationCodeInput.getText().toString())
			.isShowprogressDia(mActivity, true, "登陆中...")  
			.build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
				@Override
				protected void onNext(LoginReturn gSessionObj) {
					// The session is stored globally before the dialog closes and LoginManager is
					// called; getInfo() is dereferenced, so the response is expected to carry
					// info.
					BaseInfo.gSessionObj =  gSessionObj;
					mLoginDialog.dismissAllowingStateLoss();
					LoginManager.getInstance().onLoginSuccess(mActivity, gSessionObj, gSessionObj.getInfo().getP(), true, "1", true);
					LogReporter.getInstance().reportLogin(gSessionObj);
				}
				@Override
				public void onErrorData(int errorCode, String msg, String url, String data) {
					// Default error handling runs first, then the failure is reported with a fixed
					// type of 1 plus the message, url and raw data.
					super.onErrorData(errorCode, msg,url, data);
					 LogReporter.getInstance().reportLoginError(1,msg,url,data);
				}
			});
		} else{
			ToastUtils.toastShow(mActivity,"请先获取验证码");
		}
		
	}
}
