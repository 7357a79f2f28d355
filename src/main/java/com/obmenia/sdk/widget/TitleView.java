/*
 * TextView subclass with no added behaviour; its constructors only forward to the superclass, so
 * layouts can name it as a view type of its own.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 面板标题栏文字。
 */
public class TitleView extends TextView {

    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
