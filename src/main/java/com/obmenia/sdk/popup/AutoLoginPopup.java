/*
 * Shows a popup at the top of the activity with a three-second countdown. When it reaches zero the
 * callback's onPositive runs, and a tap on the switch-account button runs onNegative instead. The
 * tick runnable on a main-looper handler decrements secondsLeft once per second. finish() is the
 * single exit: it stops the ticks, dismisses the popup and reports at most one outcome, guarded by
 * the finished flag. The countdown only starts in showPopup, and the callback must be set before
 * the countdown ends to be told.
 */
package com.obmenia.sdk.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.sdk.dialog.callback.ActionCallback;
import com.obmenia.sdk.utils.RUtils;

/**
 * 自动登录提示：显示账号并倒计时，结束后 onPositive() 自动登录；点击"切换账号"则 onNegative()。
 */
public class AutoLoginPopup extends PopupWindow implements View.OnClickListener {

    private static final int COUNT_SECONDS = 3;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView timeView;
    private final View switchButton;
    private ActionCallback callback;
    private int secondsLeft = COUNT_SECONDS;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Starting from 3, the text shows 2s, then 1s, and the third tick reaches 0 and
            // finishes, about three seconds after the popup appears.
            secondsLeft--;
            if (secondsLeft <= 0) {
                finish(true);
            } else {
                timeView.setText(secondsLeft + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AutoLoginPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(RUtils.addRInfo(activity, "layout", "buer_pop_swiaccountloading"), null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        View root = getContentView();
        TextView accountView = (TextView) root.findViewById(RUtils.addRInfo(activity, "id", "buer_tv_account"));
        accountView.setText(RUtils.getStringKeyForValue(activity, "buer_account"));
        timeView = (TextView) root.findViewById(RUtils.addRInfo(activity, "id", "buer_tv_time"));
        timeView.setText(secondsLeft + "s");
        switchButton = root.findViewById(RUtils.addRInfo(activity, "id", "buer_btn_swi_account"));
        switchButton.setOnClickListener(this);
    }

    public void setActionCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void showPopup() {
        final View decor = activity.getWindow().getDecorView();
        // A popup cannot be shown on a view without a window token, so the call is re-posted to
        // the decor view until the window is attached.
        if (decor.getWindowToken() == null) {
            // The activity window is not attached yet.
            decor.post(new Runnable() {
                @Override
                public void run() {
                    showPopup();
                }
            });
            return;
        }
        // A finishing activity gets no popup and no countdown, so no callback ever fires.
        if (activity.isFinishing()) {
            return;
        }
        showAtLocation(decor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, RUtils.dip2px(activity, 20));
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v == switchButton) {
            finish(false);
        }
    }

    private void finish(boolean positive) {
        // Keeps a click racing the last tick, or repeated clicks, from reporting twice.
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(tick);
        if (isShowing()) {
            dismiss();
        }
        // Once the activity is finishing the popup is still dismissed, but no outcome is reported.
        if (callback != null && !activity.isFinishing()) {
            if (positive) {
                callback.onPositive();
            } else {
                callback.onNegative();
            }
        }
    }
}
