/*
 * Measures as a square sized to the screen's shorter side and ignores the parent's constraints;
 * all other layout behaviour comes from LinearLayout.
 */
package com.obmenia.sdk.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obmenia.sdk.utils.RUtils;

public class LoginBaseView_tencent extends LinearLayout {

    public LoginBaseView_tencent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginBaseView_tencent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginBaseView_tencent(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // LinearLayout measures its children first; the square then replaces its own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 2340 by 1080 screen gives a 1080 by 1080 square, and a 1080 by 2340 screen
        // takes the else branch for the same result. The children were measured against the
        // original spec, so they need not fit the square exactly.
        if (RUtils.getScreenWidth(getContext()) > RUtils.getScreenHeight(getContext())) {
            setMeasuredDimension((int) RUtils.getScreenHeight(getContext()), (int) RUtils.getScreenHeight(getContext()));
        } else {
            setMeasuredDimension((int) RUtils.getScreenWidth(getContext()), (int) RUtils.getScreenWidth(getContext()));
        }
    }
}
