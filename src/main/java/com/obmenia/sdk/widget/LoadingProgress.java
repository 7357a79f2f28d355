/*
 * Determinate horizontal progress bar capped at 100, so callers pass a percentage.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平下载进度条，进度 0-100。
 */
public class LoadingProgress extends ProgressBar {

    public LoadingProgress(Context context) {
        this(context, null);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        // Uses the platform's horizontal bar style when no style attribute is given.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public LoadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        setMax(100);
    }
}
