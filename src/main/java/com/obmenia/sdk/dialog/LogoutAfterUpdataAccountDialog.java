/*
 * Shows a non-cancelable notice after an account change, with a back-to-login button that counts
 * down from 3 seconds. When the countdown ends or the button is tapped, the optional
 * DismissCallback runs, the SDK logs out using BaseInfo.gContext as the Activity, and the dialog
 * closes. setMessage and setListener must be called before initView to take effect. onDestroyView
 * cancels the timer.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.dialog.callback.DismissCallback;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.RUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LogoutAfterUpdataAccountDialog extends BaseDialogFragment {
    private TextView titleText, backLoginButton,notifyText;
    /**
     * A java.util.Timer cannot be rescheduled after cancel, so each instance serves a single
     * countdown.
     */
    private Timer countdownTimer = new Timer();
    /**
     * Seconds shown on the button; it is decremented on the UI thread and reset to 3 when the
     * countdown ends.
     */
    private int countdown = 3;
    private String message;
    private DismissCallback listener;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    @Override
    public void initView(View v) {
        titleText = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        backLoginButton = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_back_login"));
        notifyText = (TextView) v.findViewById(RUtils.addRInfo("id", "buer_tv_back_login_notify"));
        titleText.setText("修改密码");
        backLoginButton.setText("返回登录(" + countdown + "s)");
        try {
            // The task fires at once and then every 1000 ms on the timer thread; all view changes
            // are posted to the button's thread.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backLoginButton.post(new Runnable() {
                        @Override
                        public void run() {
                            backLoginButton.setText("返回登录(" + countdown + "s)");
                            // The label shows the value before the decrement, so the first tick
                            // reads 3s.
                            --countdown;
                        }
                    });
                    // This check runs on the timer thread and reads the value left by earlier
                    // posted steps. Once that value has dropped below zero, the timer is cancelled
                    // and the callback, logout and dismissal are posted.
                    if (countdown < 0) {
                        countdown = 3;
                        countdownTimer.cancel();
                        backLoginButton.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onDismiss();
                                }
                                // The global context is cast to Activity, so it must hold one when
                                // the countdown ends.
                                BeApi.getInstance().logout((Activity) BaseInfo.gContext);
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }
            }, 0, 1000);
        }catch (Exception e){
            e.printStackTrace();
            dismissAllowingStateLoss();
        }
        // Back presses and outside touches cannot close the dialog, leaving the button and the
        // countdown as the only exits.
        setCancelable(false);
        if(!TextUtils.isEmpty(message)){
            notifyText.setText(message);
        }
        backLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
                BeApi.getInstance().logout((Activity) BaseInfo.gContext);
                dismissAllowingStateLoss();
                // Cancelling stops further ticks so the countdown cannot trigger a second logout;
                // the field may already be null after onDestroyView.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (countdownTimer != null) {
                // An unfinished countdown stops with the view.
                countdownTimer.cancel();
                countdownTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window takes 45% by 35% of the longer side: a 1080x1920 portrait screen gives
            // 0.45 × 1920 = 864 by 0.35 × 1920 = 672.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int)(dm.widthPixels * 0.45), (int)(dm.widthPixels * 0.35));
            } else {
                getDialog().getWindow().setLayout((int)(dm.heightPixels * 0.45), (int)(dm.heightPixels * 0.35));
            }
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_logout_afterupdataaccount";
    }
}
