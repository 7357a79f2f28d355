/*
 * Prompt shown when an upgrade is attempted without a bound phone. Its button opens
 * BindingPhoneDialog and dismisses this prompt; the close button only dismisses it. It cannot be
 * cancelled by back-press or outside taps.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.connect.SdkManager;
import com.obmenia.sdk.utils.RUtils;

/**
 * 账号升级绑定手机号的提示
 */

public class AccountUpgradeHintDialog extends BaseDialogFragment implements View.OnClickListener {

    private Button upgradeButton;
    private ImageView closeButton;
    private TextView hintView;
    private TextView titleView;


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initView(View view) {
        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("账号升级");
        upgradeButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_upgrade_account"));
        upgradeButton.setOnClickListener(this);

        SdkManager.isBuerChannel();

        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);

        hintView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_hint"));

        // Reports the view event code "220" once the dialog is set to non-cancelable.
        setCancelable(false);
        onInflateFinishReport(view,"220");//浏览事件
    }

    @Override
    public void onClick(View view) {

        if (view == upgradeButton) {
            // The binding dialog is shown before this prompt dismisses, on the same fragment
            // manager.
            BindingPhoneDialog bindingPhoneDialog = new BindingPhoneDialog();
            bindingPhoneDialog.show(getFragmentManager(), "bindingPhoneDialog");
            dismiss();
        } else if (view == closeButton) {
            dismiss();
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_account_upgrade_hint";
    }
}
