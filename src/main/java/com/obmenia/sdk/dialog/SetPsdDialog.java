/*
 * Collects a new password twice and sends it to the server as a reset for one account. The account
 * travels in the fragment arguments, while sessionId and the completion callback are plain fields
 * set by the three-argument constructor. onClick checks both inputs before submitNewPassword posts
 * the request. On success the callback runs, the isautologin flag is stored as false through
 * SPUtils, and the dialog closes.
 */
package com.obmenia.sdk.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.sdk.dialog.callback.SimpleCallback;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.widget.CustomEditText;

/**
 * Suppresses the lint warning about the extra constructor. The framework recreates the fragment
 * through the no-argument one, and in that case sessionId and callback are null while the account
 * survives in the arguments.
 */
@SuppressLint("ValidFragment")
public class SetPsdDialog extends BaseDialogFragment implements View.OnClickListener{
	private ImageView closeView;
	private TextView titleView;
	private CustomEditText newPsdInput;
	private CustomEditText confirmInput;
	private Button submitButton;
	private String account;
	private String sessionId;
	private SimpleCallback callback;
	public SetPsdDialog() {
	}
	public SetPsdDialog(String account, String sessionId,SimpleCallback callback) {
	Bundle args = new Bundle();
	args.putString("account", account);
	setArguments(args);
	this.sessionId = sessionId;
	this.callback = callback;
	}
	@Override
	public void initView(View view) {
			account = getArguments().getString("account");
			titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
			titleView.setText("重置密码");
			newPsdInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_input_newpsd"));
			confirmInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_input_newpsd_again"));
			submitButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_set_psd"));
			submitButton.setOnClickListener(this);
			closeView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
			closeView.setOnClickListener(this);
			newPsdInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
	}
	@Override
	public void onClick(View v) {
		if(v == submitButton){
			// An empty field is reported using that field's own hint as the toast text.
			if(TextUtils.isEmpty(newPsdInput.getText())){
				Toast.makeText(mContext, newPsdInput.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(confirmInput.getText())){
				Toast.makeText(mContext, confirmInput.getHint(), Toast.LENGTH_SHORT).show();
				return;
			}
			// The comparison ignores surrounding whitespace, and the trimmed value is what gets
			// submitted.
			if(!newPsdInput.getText().toString().trim().equals(confirmInput.getText().toString().trim())){
				Toast.makeText(mContext, "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
				return;
			}
			submitNewPassword();
		}
		// A separate if rather than else; a given view can match only one branch.
		if(v == closeView){
			dismiss();
		}
	}
	private void submitNewPassword(){
			// Sends the account and the trimmed new password under getpwd_mobile_reset, with a
			// progress dialog while the request runs.
			HttpUtils.getInstance().postBASE_URL()
							.isShowprogressDia(mContext, true)
							.addDo("getpwd_mobile_reset").addParams("uname", account)
							.addParams("newpwd", newPsdInput.getText().toString().trim())
							.build().execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
						@Override
						protected void onNext(GetVerificationCodeResult result) {
							Toast.makeText(mContext, "密码重置成功", Toast.LENGTH_SHORT).show();
							// Null when the dialog was built through the no-argument constructor.
							if(callback != null){
								callback.onComplete();
							}
							// Auto-login is turned off after a reset, so the next launch does not
							// sign in on its own.
							SPUtils.put(mContext, "isautologin", false);
							dismiss();
						}
					});
	}
	@Override
	public String getLayoutId() {
		return "buer_dialog_set_psd";
	}

}
