/*
 * Confirms a quick registration by showing the new account name and password, then closes itself
 * after a short countdown unless the user leaves first. showQuickDialog packs the credentials into
 * the fragment arguments and adds the dialog, and initView reads them back. initView also starts a
 * one-second Timer that relabels the enter-game button and saves a screenshot once the first
 * layout is done. The bind-phone link, the enter-game button and onDismiss each cancel the timer,
 * so ticks stop once the dialog is closed.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ScreenshotUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterQuickDialog extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * Bundle keys shared by showQuickDialog and initView.
	 */
	private static final String PSD_KEY = "psd";
	private static final String ACCOUNT_KEY = "account";
	private TextView titleView;
	private TextView bindPhoneView;
	private TextView accountHint;
	private ImageView closeView;
	private TextView psdHint;
	private Button enterGameButton;
	private static Activity activity;
	private String accountText;
	private String psdText;
	private Timer countdownTimer =  new Timer();
	/**
	 * Seconds shown on the next tick; it starts at 8 and is decremented on the UI thread.
	 */
	private int secondsLeft = 8;
	/**
	 * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
	 * state. In that case the transaction is not restored if the activity is recreated.
	 */
	public static void showQuickDialog(Activity ac,String account,String psd) {
		activity = ac;
		Bundle bundle = new Bundle();
		bundle.putString(ACCOUNT_KEY, account);
		bundle.putString(PSD_KEY, psd);
		RegisterQuickDialog qd = new RegisterQuickDialog();
		qd.setArguments(bundle);
		FragmentTransaction fragmentTransaction = ac.getFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(qd, "giftBagDialog");
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void initView(View view) {
			accountText = getArguments().getString(ACCOUNT_KEY);
			psdText = getArguments().getString(PSD_KEY);
			titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
			titleView.setText("注册成功");
			bindPhoneView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_bindphone_afterregsuc"));
			// Underlines the bind-phone text so it reads as a link.
			bindPhoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			bindPhoneView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(countdownTimer != null){
						countdownTimer.cancel();
					}
					new BindingPhoneDialog().show(getFragmentManager(), "bindingPhoneDialog");
					dismissAllowingStateLoss();
				}
			});
			enterGameButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_entergame_afterregsuc"));
			enterGameButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(countdownTimer != null){
						countdownTimer.cancel();
					}
					dismissAllowingStateLoss();
				}
			});
			// Fires at once and then every 1000 ms on the Timer's own thread, which is why each
			// label change is posted to the button.
			countdownTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					enterGameButton.post(new Runnable() {
						@Override
						public void run() {
						 enterGameButton.setText("进入游戏("+	secondsLeft+")");
						 secondsLeft--;
						}
					});
					// This check runs on the timer thread, while the decrement runs later on the
					// UI thread. With prompt posting the label shows 8 down to 0, and a later tick
					// that sees -1 clamps it to 0 and dismisses.
					if(secondsLeft < 0 ){
						secondsLeft = 0;
						dismissAllowingStateLoss();
					}
				}
			}, 0, 1000);
			accountHint = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_account_hint"));
			accountHint.setText(accountText);
			psdHint = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_psd_hint"));
			psdHint.setText(psdText);
			closeView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
			closeView.setOnClickListener(this);
			// Runs after the first layout pass and saves a screenshot of the screen, which
			// includes the account and password shown. It then removes itself, so later layouts do
			// not repeat it.
			closeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					try {
						// The cast expects BaseInfo.gContext to hold an Activity. Any exception
						// here, including a failed cast, is only printed, and the listener is
						// still removed below.
						ScreenshotUtils.saveScreenshot((Activity) BaseInfo.gContext);
						ToastUtils.toastShow(mContext, "截图已存至相册");
					} catch (Exception e) {
						e.printStackTrace();
					}
					closeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
	}

	@Override
	public String getLayoutId() {
		return "buer_dialog_register_quick";
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(countdownTimer != null)
			countdownTimer.cancel();
	}

}
