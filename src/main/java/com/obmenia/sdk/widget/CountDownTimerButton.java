/*
 * On startTimer() the button saves its label, disables itself and counts down 60 seconds. Label
 * and enabled state come back when the timer finishes or the view leaves its window. The timer
 * field doubles as the running flag, non-null while counting.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：startTimer() 后禁用并倒计时，结束后恢复原文字。
 */
public class CountDownTimerButton extends Button {

    private static final long TOTAL_MILLIS = 60 * 1000L;

    private CountDownTimer timer;
    private CharSequence normalText;

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startTimer() {
        // A second call while counting is ignored, so the saved label is never the countdown text.
        if (timer != null) {
            return;
        }
        normalText = getText();
        setEnabled(false);
        timer = new CountDownTimer(TOTAL_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up: 59,001 ms left shows 60s, while 58,999 shows 59s.
                setText("重新获取(" + ((millisUntilFinished + 999) / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        timer.start();
    }

    private void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(normalText);
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown on detach so it does not keep ticking for a view no longer shown,
        // and restores the label and enabled state.
        reset();
    }
}
