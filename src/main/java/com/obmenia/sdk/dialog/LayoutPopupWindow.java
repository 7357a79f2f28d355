/*
 * A base popup that inflates its content from a layout name resolved at runtime through RUtils.
 * Subclasses supply the name and wire up views in initContent, which buildContentView calls on the
 * inflated root before making it the content view.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.obmenia.sdk.utils.RUtils;

/**
 * Description:按布局名加载内容的PopupWindow基类
 */
public abstract class LayoutPopupWindow extends PopupWindow {
    protected Activity activity = null;

    public LayoutPopupWindow(Activity activity) {
        this.activity = activity;
    }

    protected void buildContentView() {
        View root = LayoutInflater.from(activity).inflate(RUtils.addRInfo("layout", getLayoutName()), null);
        initContent(root);
        setContentView(root);
    }

    public abstract String getLayoutName();

    public abstract void initContent(View root);
}
