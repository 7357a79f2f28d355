/*
 * Shows the clear icon as the right compound drawable only while the field has focus and text;
 * updateDelIcon recomputes this after each text change and each focus change. A touch-up over the
 * icon's area at the right edge clears the text, calls the ClearListener and consumes the event.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obmenia.sdk.utils.RUtils;

/**
 * 带清除图标的输入框：有焦点且有内容时右侧显示清除图标，点击清空内容并回调 ClearListener。
 */
public class CustomEditText extends EditText {

    public interface ClearListener {
        void onClear();
    }

    private Drawable delDrawable;
    private ClearListener mDelListener;

    public CustomEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int id = RUtils.addRInfo(context, "drawable", "buer_login_default_del");
        // A zero id leaves delDrawable null, which turns off both the icon and the clear-on-touch
        // handling.
        if (id != 0) {
            delDrawable = context.getResources().getDrawable(id);
            // setCompoundDrawables draws with the bounds as given, so they are set here to the
            // intrinsic size.
            delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth(), delDrawable.getIntrinsicHeight());
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelIcon();
            }
        });
        // Sets the starting state; the field has no focus yet, so the icon starts hidden even when
        // it already holds text.
        updateDelIcon();
    }

    public void setmDelListener(ClearListener listener) {
        this.mDelListener = listener;
    }

    private void updateDelIcon() {
        if (delDrawable == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        boolean show = isFocused() && length() > 0;
        // Keeps the left, top and bottom drawables and only swaps the right one.
        setCompoundDrawables(d[0], d[1], show ? delDrawable : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDelIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while the clear icon is showing, so a touch there with the icon hidden gets
        // normal EditText handling. The hit zone starts one icon width left of the right padding:
        // width 500, padding 20 and icon 40 accept x from 440.
        if (event.getAction() == MotionEvent.ACTION_UP && delDrawable != null
                && getCompoundDrawables()[2] == delDrawable
                && event.getX() >= getWidth() - getPaddingRight() - delDrawable.getBounds().width()) {
            // Clearing fires afterTextChanged, which hides the icon before the listener runs.
            setText("");
            if (mDelListener != null) {
                mDelListener.onClear();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
