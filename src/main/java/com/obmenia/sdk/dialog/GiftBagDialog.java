/*
 * Hosts two child fragments, a gift list and NumberCaseFrgment, stacked in one FrameLayout and
 * switched by a radio group. onCreate either adds both under fixed tags or, after recreation,
 * finds them again by those tags. Checking a radio button hides one fragment and shows the other
 * in a single transaction. The close icon dismisses the dialog.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obmenia.connect.SdkManager;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.utils.RUtils;

/**
 * 我的礼包
 */

public class GiftBagDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup typeGroup;
    private RadioButton giftRadio;
    private RadioButton caseRadio;
    private FrameLayout contentLayout;
    private ImageView closeButton;
    private TextView titleView;

    /**
     * Set by setupFragments and used by onCheckedChanged to pick which child is visible.
     */
    private GiftBagFragment giftBagFragment;
    private NumberCaseFrgment numberCaseFragment;

    public GiftBagDialog() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {
        typeGroup = (RadioGroup) view.findViewById(RUtils.addRInfo("id", "buer_rg_select_gift"));
        typeGroup.setOnCheckedChangeListener(this);

        giftRadio = (RadioButton) view.findViewById(RUtils.addRInfo("id","buer_rb_select_gift"));
        caseRadio = (RadioButton) view.findViewById(RUtils.addRInfo("id","buer_rb_select_case_number"));
        // The group listener is attached before this call, so it fires onCheckedChanged with the
        // gift id, hiding numberCaseFragment. Without it, both children added to the same
        // FrameLayout would be visible at once.
        giftRadio.setChecked(true);

        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);

        contentLayout = (FrameLayout) view.findViewById(RUtils.addRInfo("id", "buer_fl_gift_content"));

        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("礼包");
        SdkManager.isBuerChannel();
        // 上报行为
        onInflateFinishReport(view, "410");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFragments(savedInstanceState);
    }

    /**
     * getChildFragmentManager exists only from API level 17, hence each version check.
     */
    private void setupFragments(Bundle savedInstanceState) {
        FragmentTransaction transaction = null;
        if (Build.VERSION.SDK_INT >= 17)
            transaction = getChildFragmentManager().beginTransaction();

        // After recreation the child manager has already restored both fragments, so adding them
        // again would duplicate them. The lookup tags must match the add tags exactly, including
        // the "numberCaseFrgment" spelling.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= 17)
                giftBagFragment = (GiftBagFragment) getChildFragmentManager().findFragmentByTag("giftBagFragment");
            if (Build.VERSION.SDK_INT >= 17)
                numberCaseFragment = (NumberCaseFrgment) getChildFragmentManager().findFragmentByTag("numberCaseFrgment");

        } else {
            giftBagFragment = new GiftBagFragment();
            numberCaseFragment = new NumberCaseFrgment();
            transaction.add(RUtils.addRInfo("id", "buer_fl_gift_content"), giftBagFragment, "giftBagFragment");
            transaction.add(RUtils.addRInfo("id", "buer_fl_gift_content"), numberCaseFragment, "numberCaseFrgment");
        }
        // On the restore path the transaction is empty, so this commit changes nothing.
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction transaction = null;
        if (Build.VERSION.SDK_INT >= 17)
            transaction = getChildFragmentManager().beginTransaction();
        // Ids other than the two radio buttons are ignored. commitAllowingStateLoss avoids an
        // exception when the switch happens after state is saved, but that switch may then be lost
        // on restore.
        if (checkedId == giftRadio.getId()) {
            // 显示礼包
            transaction.hide(numberCaseFragment);
            transaction.show(giftBagFragment);
            transaction.commitAllowingStateLoss();
        } else if (checkedId == caseRadio.getId()) {
            // 埋点
            LogReporter.getInstance().report("440");
            // 显示点卡
            transaction.show(numberCaseFragment);
            transaction.hide(giftBagFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {

        if (v == closeButton) {
            dismiss();
        }
    }

    /**
     * Has an empty body.
     */
    private void doNothing() {
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_gift_bag";
    }
}
