/*
 * Measures itself as a square whose side is the shorter screen dimension, regardless of the
 * parent's measure spec or its children's sizes.
 */
package com.obmenia.sdk.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obmenia.sdk.utils.RUtils;

public class LoginBaseView extends LinearLayout {

    public LoginBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginBaseView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // LinearLayout measures its children first; the square then replaces its own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 1920 by 1080 screen is wider than tall, so the view measures 1080 by 1080. A
        // 1080 by 1920 screen reaches the same square through the else branch, and so do equal
        // sides. Each value is cast to int.
        if (RUtils.getScreenWidth(getContext()) > RUtils.getScreenHeight(getContext())) {
            setMeasuredDimension((int) RUtils.getScreenHeight(getContext()), (int) RUtils.getScreenHeight(getContext()));
        } else {
            setMeasuredDimension((int) RUtils.getScreenWidth(getContext()), (int) RUtils.getScreenWidth(getContext()));
        }
    }
}
