/*
 * A reusable two-button message dialog, configured through chained setters before it is shown.
 * initView then copies the stored title, content, button texts and listeners onto the views. A
 * button with no supplied listener just closes the dialog, and showOneBtn hides the right button.
 * onStart sizes the window from the screen's shorter side, so the box keeps its proportions in
 * either orientation.
 */
package com.obmenia.sdk.dialog;

import android.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.obmenia.sdk.utils.RUtils;

public class CommonDialog extends BaseCustomDialogFragment {

    /**
     * Defaults: both buttons show, labelled cancel and confirm. initView reads these fields once
     * when the view is built, so setters must run before show.
     */
    private boolean showOneBtn = false;
    private String title;//标题
    private String content;//消息体
    private String leftText = "取消";//左边按钮
    private String rightText = "确定";//右边按钮
    private OnClickListener leftClickListener;
    private OnClickListener rightClickListener;
    private OnClickListener titleClickListener;

    private TextView titleView;
    private TextView contentView;
    private TextView leftButtonView;
    private TextView rightButtonView;

    public CommonDialog() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // For example, a 1080x1920 portrait screen gives 864x648. The same screen in landscape
        // (1920x1080) gives 702x486, because both cases scale the 1080 side.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizing is skipped when there is no dialog or window yet.
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                //横屏
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.65), (int) (dm.heightPixels * 0.45));
            } else {
                //竖屏
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.6));
            }
        }
    }

    /**
     * Each call returns a new instance. Because the setters return this, a dialog can be built in
     * one chain, such as getInstance().setTitle(t).setContent(c).show(fm, tag).
     */
    public static CommonDialog getInstance() {
        return new CommonDialog();
    }

    /**
     * 设置点击返回键和空白处能否关闭对话框
     *
     * @param diaCancelable 是否可关闭
     */
    public CommonDialog setDiaCancelable(boolean diaCancelable) {
        super.setCancelable(diaCancelable);
        return this;
    }

    public CommonDialog setShowOneBtn(boolean showOneBtn) {
        this.showOneBtn = showOneBtn;
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommonDialog setLiftClickListener(OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
        return this;
    }

    public CommonDialog setLiftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public CommonDialog setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public CommonDialog setRightClickListener(OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public CommonDialog setClickTitleListern(OnClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
        return this;
    }

    @Override
    public void initView(View view) {
        //标题
        titleView = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_title"));
        // An empty or null title keeps whatever text the layout defines. Content, by contrast, is
        // always set, so null content leaves that field blank.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (titleClickListener != null) {
            titleView.setOnClickListener(titleClickListener);
        }

        //消息内容
        contentView = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_content"));
        contentView.setText(content);

        //左边按钮
        leftButtonView = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_lift"));
        leftButtonView.setText(leftText);
        if (leftClickListener != null) {
            leftButtonView.setOnClickListener(leftClickListener);
        } else {
            // The default left action uses dismissAllowingStateLoss, which does not throw if state
            // was already saved. The default right action uses plain dismiss.
            leftButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }

        //右边按钮
        rightButtonView = (TextView) view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_right"));
        rightButtonView.setText(rightText);
        if (rightClickListener != null) {
            rightButtonView.setOnClickListener(rightClickListener);
        } else {
            rightButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // In one-button mode only the left button remains, so its listener, or the default close,
        // is the sole action.
        if(showOneBtn){
            rightButtonView.setVisibility(View.GONE);
        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The show is skipped only when this instance is already added and a fragment with the
        // same tag is found in the manager; otherwise the dialog is shown.
        if (!isAdded() || manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_commom";
    }
}
