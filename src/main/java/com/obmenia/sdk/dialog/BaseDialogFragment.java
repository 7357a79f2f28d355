/*
 * Base for the SDK's dialogs: a subclass supplies a layout name and an initView hook. This class
 * inflates that layout through RUtils, drops the title and window background, sizes the window in
 * onStart, and wraps show and dismiss so they do not throw once state is saved. mContext is set in
 * onAttach and read during inflation and sizing. The onInflateFinishReport helpers attach a
 * global-layout listener that sends log events once the dialog is visible.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.utils.RUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onAttach; onCreateView and onStart both read it, so they rely on the fragment being
     * attached first.
     */
    public Activity mContext;

    /**
     * Fraction of the shorter screen side used for the window width; onStart may replace it from
     * SDKParams.
     */
    public float panelWidthRatio = 0.82F;

    /**
     * Height is also a fraction of the shorter side, not of the screen height: on a
     * 1080-pixel-wide portrait screen the defaults give 885 by 950.
     */
    public float panelHeightRatio = 0.88F;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new WeakListenerDialog(getActivity(), getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // getDialog() is null when the fragment is not shown as a dialog; then only the layout is
        // inflated and passed to initView.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                //Android 10 及以上使用自定义的转场动画
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.setWindowAnimations(RUtils.addRInfo(mContext, "style", "buer_sec_dialog_animations"));
                }
                // ColorDrawable(0) is fully transparent, so only the layout's own background is
                // drawn.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            // The title feature has to be requested before the dialog gets its content, which this
            // call does because the view is returned only after it.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(RUtils.addRInfo(mContext, "layout", getLayoutId()), container);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // With no dialog, setShowsDialog(false) stops DialogFragment from placing the view into a
        // dialog; any exception from the superclass is printed and swallowed.
        if (getDialog() == null)
            setShowsDialog(false);
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
//        BUER_PANEL_WIDTH_RATIO  dialog的宽度占屏幕的比例，默认是0.82，可在SDKParams中配置
//        BUER_PANEL_HEIGHT_RATIO  dialog的高度占屏幕的比例，默认是0.88，可在SDKParams中配置
        SDKParams sdkParams = BeSdk.getInstance().getSDKParams();
        if(sdkParams!=null){
            float panelWidthRatio = sdkParams.getFloat("BUER_PANEL_WIDTH_RATIO");
            // A configured ratio of 0 keeps the current value, so SDKParams can override one ratio
            // and leave the other at its default.
            this.panelWidthRatio = panelWidthRatio == 0f?this.panelWidthRatio:panelWidthRatio;
            float panelHeightRatio = sdkParams.getFloat("BUER_PANEL_HEIGHT_RATIO");
            this.panelHeightRatio = panelHeightRatio == 0f?this.panelHeightRatio:panelHeightRatio;
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Both branches size from the shorter side, so the window keeps the same size after
            // rotation: a 2340x1080 landscape screen gives (int)(1080*0.82)=885 wide and
            // (int)(1080*0.88)=950 high.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * panelWidthRatio),
                        (int) (dm.heightPixels * panelHeightRatio));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * panelWidthRatio),
                        (int) (dm.widthPixels * panelHeightRatio));
            }
        }
    }

    @Keep
    public abstract String getLayoutId();

    @Keep
    public abstract void initView(View view);

    /**
     * 这里需要对DialogFragment的show和dismiss方法进行重写，
     * 因为在状态已保存后提交事务会抛出异常
     * java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Once state is saved, super.show would throw IllegalStateException, so the fragment is
        // added by tag with a commit that allows state loss.
        if (isStateSaved(manager)) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }else {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        if (isStateSaved(getFragmentManager())) {
            super.dismissAllowingStateLoss();
        }else {
            super.dismiss();
        }
    }

    /**
     * A null manager counts as saved, sending callers down the state-loss path. Before API 26 the
     * flag is read by reflection from mStateSaved, and a missing or unreadable field also yields
     * true.
     */
    private boolean isStateSaved(FragmentManager manager) {
        if (manager == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return manager.isStateSaved();
        } else {
            boolean isStateSaved = true;
            try {
                // 在android版本低于android8.0的情况下，通过反射判断是否保存了状态
                Field field = manager.getClass().getDeclaredField("mStateSaved");
                field.setAccessible(true);
                isStateSaved = field.getBoolean(manager);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return isStateSaved;
        }
    }

    /**
     * Each overload registers a one-off layout listener; the events are sent once the dialog is
     * visible and has been laid out.
     */
    protected void onInflateFinishReport(View view, String... event_id) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LogReportListener(view, event_id));
    }

    protected void onInflateFinishReport(View view, JSONObject extras, String... event_id) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LogReportListener(view, extras, event_id));
    }

    protected void onInflateFinishReport(View view, boolean useSecondary, JSONObject extra, String... event_id) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LogReportListener(view, useSecondary, extra, event_id));
    }

    private class LogReportListener implements ViewTreeObserver.OnGlobalLayoutListener {

        String[] event_id;
        View view;
        /**
         * Stays null with the view-only constructor and is passed to LogReporter as it is.
         */
        JSONObject params;
        boolean reported;
        /**
         * Selects reportSecondary instead of report for every event id.
         */
        boolean useSecondary = false;

        public LogReportListener(View view, JSONObject extras, String... event_id) {
            this.view = view;
            this.event_id = event_id;
            this.params = extras;
        }

        public LogReportListener(View view,boolean useSecondary, JSONObject extras, String[] event_id) {
            this.view = view;
            this.useSecondary = useSecondary;
            this.event_id = event_id;
            this.params = extras;
        }

        public LogReportListener(View view, String... event_id) {
            this.view = view;
            this.event_id = event_id;
        }

        @Override
        public void onGlobalLayout() {
            // Layout passes can occur before the fragment is visible; those are skipped without
            // marking anything reported.
            if (!BaseDialogFragment.this.isVisible()) {
                return;
            }
            // removeOnGlobalLayoutListener exists from API 16, so there the listener removes
            // itself after one report. On older versions it stays attached and the reported flag
            // stops repeat sends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                for (String s : event_id) {
                    if (useSecondary){
                        LogReporter.getInstance().reportSecondary(s, params);
                    }else {
                        LogReporter.getInstance().report(s, params);
                    }
                }
                if (view != null)
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                if (!reported) {
                    for (String s : event_id) {
                        if (useSecondary) {
                            LogReporter.getInstance().reportSecondary(s, params);
                        } else {
                            LogReporter.getInstance().report(s, params);
                        }
                    }
                }
            }
            reported = true;
        }
    }
}
