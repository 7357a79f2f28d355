/*
 * Dialog whose confirm button only dismisses it, allowing state loss so the dismiss also works
 * after the activity state has been saved.
 */
package com.obmenia.sdk.versionupdates;

import android.view.View;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class TwDownloadTipsDialog extends BaseDialogFragment {

    private TextView confirmButton;

    @Override
    public void initView(View view) {
        confirmButton = (TextView) view.findViewById( RUtils.addRInfo("id", "buer_tv_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwDownloadTipsDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_download_tips";
    }
}
