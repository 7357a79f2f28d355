/*
 * A quick-registration panel that asks the server for a generated account name and password, fills
 * them into the form, and registers them once the user accepts the agreement. The constructor
 * requires initView before initData, because the network callback writes into fields that initView
 * looks up. The refresh icon reruns initData for a new account. The register button checks the
 * agreement box and non-empty fields, posts the trimmed values, and on success sets the auto-login
 * and save-password flags, reports the registration, and hands the credentials and session id to
 * ControlCenter.relogin. The agreement link opens CommonWebActivity with a URL chosen from three
 * sources.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.obmenia.sdk.model.FastRegResult;
import com.obmenia.sdk.model.RegSucResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;

public class RegisterQuickView extends FrameLayout {
	
	private View mView;
	private CustomEditText mEtaccount_login_account;
	private EditText mEtAccountLoginPassword;
	private Button mBtnAccountLoginRe;
	/* 生成新账号 */
	private ImageView iv_login_refurbish;
	private TextView buer_tv_accept_agreement;
	private CheckBox buer_cb_accept_agreement;
	/* url */
	private String buer_tv_accept_agreement_url = BaseService.COMMON_DOMAIN_IMAGE + "/html/xieyi.html";
	/**
	 * Stays null unless initData finds the optional local string resource.
	 */
	private String buer_tv_local_accept_agreement_url = null;
	/* 密码是否显示checkbox */
	private CheckBox buer_cb_account_login_hide_show;

	private Activity mActivity;
	
	public RegisterQuickView(Activity activity) {
		super(activity);
		mActivity  = activity;
		mView = inflate(activity, RUtils.addRInfo("layout", "buer_register_quick"),
				this);
		initView();
		initData();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initData() {
		// Step 50 is reported on every call, so each refresh reports it again.
		LogReporter.getInstance().reportStep("50");
		/* 自动填充账号和密码 */
		HttpUtils.getInstance().postBASE_URL().addDo("get_reg_user").isShowprogressDia(mActivity, true, "账号获取中").build()
				.execute(new CallBackAdapter<FastRegResult>(FastRegResult.class) {

					@Override
					protected void onNext(FastRegResult Result) {
						// A response without info leaves the current fields unchanged.
						if (Result != null && Result.getInfo() != null) {
							mEtaccount_login_account.setText(Result.getInfo().getUname());
							mEtAccountLoginPassword.setText(Result.getInfo().getPwd());
						}
					}

				});
		/* 加载本地url */
		int local_reg_url = RUtils.addRInfo(mActivity, "string", "local_accept_agreement_url");
		// A resource id of 0 means the string is absent, so the field becomes null and the local
		// override is skipped.
		buer_tv_local_accept_agreement_url =  local_reg_url != 0 ? mActivity.getString(local_reg_url):null;
		
	}

	private void initView() {
		mEtaccount_login_account = (CustomEditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
		mEtAccountLoginPassword = (EditText) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
		// Clearing the account also clears the password, so a generated password is never left
		// paired with a different account.
		mEtaccount_login_account.setmDelListener(new CustomEditText.ClearListener() {
			
			@Override
			public void onClear() {
				mEtAccountLoginPassword.setText("");
			}
		});
		mBtnAccountLoginRe = (Button) mView.findViewById(RUtils.addRInfo("id", "buer_account_login_reg"));
		mBtnAccountLoginRe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox is read at click time; it is assigned further down in initView,
				// which has finished before any click.
				if (buer_cb_accept_agreement.isChecked()) {
					initRegister();
				} else {
					ToastUtils.toastShow(getContext(), "请先阅读并同意用户及隐私协议");
				}
			}
		});
		iv_login_refurbish = (ImageView) mView.findViewById(RUtils.addRInfo("id", "iv_login_refurbish"));
		
		buer_tv_accept_agreement = (TextView) mView.findViewById(RUtils.addRInfo("id", "buer_tv_accept_agreement"));
		buer_tv_accept_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线     
		buer_tv_accept_agreement.getPaint().setAntiAlias(true);//抗锯齿  
		buer_tv_accept_agreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 加载后台url */
				if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
					buer_tv_accept_agreement_url = BaseInfo.argeement_url;
				}
				/* 加载本地url */
				if (!TextUtils.isEmpty(buer_tv_local_accept_agreement_url)) {
					buer_tv_accept_agreement_url = buer_tv_local_accept_agreement_url;
				}

				getContext().startActivity(new Intent(getContext(), CommonWebActivity.class).putExtra("url", buer_tv_accept_agreement_url));
			}
		});
		buer_cb_accept_agreement = (CheckBox) mView.findViewById(RUtils.addRInfo("id", "buer_cb_accept_agreement"));
		
		iv_login_refurbish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refreshing requests a new generated account and reads the local agreement
				// resource again.
				initData();
			}
		});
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
				// Moves the cursor to the end of the text after the password visibility changes.
				mEtAccountLoginPassword.setSelection(mEtAccountLoginPassword.length());
			}
		});
		/* 默认密码不可见 */
		mEtAccountLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	/***
	 * 
	 * 注册
	 * 
	 */
	protected void initRegister() {
		// Both checks stop before any network call; an empty field means no generated account was
		// received yet.
		if (TextUtils.isEmpty(mEtaccount_login_account.getText())) {
			ToastUtils.toastShow(mActivity, "未获取账号");
			return;
		}
		if (TextUtils.isEmpty(mEtAccountLoginPassword.getText())) {
			ToastUtils.toastShow(mActivity, "未获取密码");
			return;
		}
		LogReporter.getInstance().reportStep("60");
		// Step 60 is reported before this request; account and password are trimmed before
		// sending.
		HttpUtils.getInstance().postBASE_URL().addDo("reg").addParams("uname", mEtaccount_login_account.getText().toString().trim())
					.addParams("pwd", mEtAccountLoginPassword.getText().toString().trim())
				.isShowprogressDia(mActivity,true,"登陆中").build().execute(new CallBackAdapter<RegSucResult>(RegSucResult.class) {
			@Override
			protected void onNext(RegSucResult result) {
				// Both preference flags are set before relogin, so the login that follows sees
				// auto-login and saved-password turned on.
				SPUtils.put(mActivity,"isautologin",true);
				SPUtils.put(mActivity,"savepsd",true);
				/* 上报用户信息 */
				LogReporter.getInstance().reportRegister(mActivity,result.getInfo().getUname());
				// Relogin uses the trimmed field text rather than the response's name, plus the
				// global channel id and the session id from the registration result.
				ControlCenter.getInstance().relogin(mActivity, 
						mEtaccount_login_account.getText().toString().trim(), mEtAccountLoginPassword.getText().toString().trim(), 
					true, BaseInfo.gChannelId, result.getSessionId());
			}
			
			@Override
			protected void onErrorAfterToast(int errorCode,String msg, String data) {
				// Only reports the failure code and message; the adapter's name suggests the toast
				// is shown before this runs.
				LogReporter.getInstance().reportRegisterError(errorCode,msg);
			}
		});
	}
	
	
}
