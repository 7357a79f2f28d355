/*
 * A quick-registration panel for the dialog-hosted login flow, which fetches a generated account
 * from the server and registers it after the user accepts the agreement. Both constructors inflate
 * the layout, run initView to look up fields and attach listeners, and then run initData, whose
 * callback fills the account and password fields. The registration request uses the same server_id
 * and reg_type values as the fetch. On success it sets the auto-login and save-password flags,
 * calls ControlCenter.relogin with the password and session id, and reports the new account. The
 * refresh icon reruns the fetch, and the agreement link opens a fixed page in CommonWebActivity.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.ControlCenter;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.model.FastRegResult;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

public class RegisterQuickView_tencent extends FrameLayout {
	
	private View mView;
	private EditText mEtaccount_login_account;
	private EditText mEtAccountLoginPassword;
	private Button mBtnAccountLoginRe;
	/* 生成新账号 */
	private ImageView iv_login_refurbish;
	private TextView buer_tv_accept_agreement;
	private CheckBox buer_cb_accept_agreement;
	/* 密码是否显示checkbox */
	private CheckBox buer_cb_account_login_hide_show;

	private Activity mActivity;
	/**
	 * Set only by the dialog constructor; the AttributeSet constructor leaves it null.
	 */
	private LoginDialog_tencent mLoginDialog;
	
	/**
	 * Inflation happens before mActivity is set, which is fine because only initData and the click
	 * handlers use mActivity, and both run later.
	 */
	public RegisterQuickView_tencent(Activity activity ,AttributeSet attrs) {
		super(activity,attrs);
		mView = inflate(activity, RUtils.addRInfo("layout", "buer_register_quick_tencent"), this);
		mActivity  = activity;
		initView();
		initData();
	}
	
	public RegisterQuickView_tencent(Activity activiy, LoginDialog_tencent mLoginDialog) {
		super(activiy);
		this.mLoginDialog = mLoginDialog;
		this.mActivity  = activiy;
		mView = inflate(activiy, RUtils.addRInfo("layout", "buer_register_quick_tencent"),
				this);
		initView();
		initData();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initData() {
		// The generated account is requested with the global app id, an empty adid, server_id 1
		// and reg_type 1.
		HttpUtils.getInstance().postBASE_URL().addDo("fastreg")
		.addParams("appid", BaseInfo.gAppId)
		.addParams("adid", "")
		.addParams("server_id","1")
		.addParams("reg_type", "1")
		.isShowprogressDia(mActivity, true, "账号获取中").build()
				.execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {

					@Override
					protected void onNext(FastRegResult Result) {
						// A null response or missing info leaves both fields as they were.
						if (Result != null && Result.getInfo() != null) {
							mEtaccount_login_account.setText(Result.getInfo().getUname());
							mEtAccountLoginPassword.setText(Result.getInfo().getPwd());
						}
					}

				});
	}

	private void initView() {
		mEtaccount_login_account = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
		mEtAccountLoginPassword = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
		mBtnAccountLoginRe = (Button) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_reg"));
		mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The agreement checkbox is read at click time; it is assigned later in initView,
				// before any click can happen.
				if (buer_cb_accept_agreement.isChecked()) {
					initRegister();
				} else {
					ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
				}
			}
		});
		iv_login_refurbish = (ImageView) mView.findViewById(RUtils.addRInfo("id", "iv_login_refurbish"));
		iv_login_refurbish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each refresh sends a new fetch request, which can replace both fields.
				initData();
			}
		});
		buer_tv_accept_agreement = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
		buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线     
		buer_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿  
		buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike RegisterQuickView, the agreement address here is fixed and is not taken
				// from BaseInfo or a resource.
				getContext().startActivity(new Intent(getContext(), CommonWebActivity.class).putExtra("url", "http://www.baidu.com/app/xieyi.html"));
			}
		});
		buer_cb_accept_agreement = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
		/* 密码是否显示 */
		buer_cb_account_login_hide_show = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_account_login_hide_show"));
		buer_cb_account_login_hide_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mEtAccountLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Moves the cursor to the end of the text after the transformation changes.
				mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
			}
		});
	}

	/***
	 * 
	 * 注册
	 * 
	 */
	protected void initRegister() {
		// An empty field means no generated account has arrived yet, so registration stops before
		// any request is made.
		if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
			ToastUtils.toastShow(mActivity, "未获取账号");
			return;
		}
		if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
			ToastUtils.toastShow(mActivity, "未获取密码");
			return;
		}
		// Trimmed credentials are sent along with empty cplaceid and adid and the same server_id
		// and reg_type values used by the fetch.
		HttpUtils.getInstance().postBASE_URL().addDo("reg")
				.addParams("uname",
						mEtaccount_login_account.getText().toString().trim())
				.addParams("pwd",
						mEtAccountLoginPassword.getText().toString().trim())
				.addParams("cplaceid", "").addParams("adid", "")
						.addParams("server_id","1")
				.addParams("reg_type", "1").isShowprogressDia(mActivity,true)
				.build()
				.execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {
					@Override
					protected void onNext(RegSucResult result) {
						// The flags are set before relogin, and relogin gets null for the account
						// and the untrimmed password text, plus the channel id and the session id
						// from the registration result.
						SPUtils.put(mActivity,"isautologin",true);
						SPUtils.put(mActivity,"savepsd",true);
						ControlCenter.getInstance().relogin(mActivity, null,
								mEtAccountLoginPassword.getText().toString(),
							true, BaseInfo.gChannelId, result.getSessionId());
						// The reported name comes from the server response, not from the form
						// field.
						LogReporter.getInstance().reportRegister(mActivity,result.getInfo().getUname());
					}
					
					@Override
					protected void onErrorAfterToast(int errorCode,String msg, String data) {
						// Only reports the code and message; no other cleanup happens on failure.
						LogReporter.getInstance().reportRegisterError(errorCode,msg);
					}
				});
	}
	
	
}
