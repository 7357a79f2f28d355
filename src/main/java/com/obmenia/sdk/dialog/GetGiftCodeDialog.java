/*
 * Shows a single gift code passed to the constructor and lets the user copy it. The copy button
 * writes the code to the clipboard as plain text, shows a confirmation toast and dismisses. The
 * close icon dismisses through onClick.
 */
package com.obmenia.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.connect.SdkManager;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.utils.RUtils;

/**
 * 领取礼包码
 */

@SuppressLint("ValidFragment")
public class GetGiftCodeDialog extends BaseDialogFragment implements View.OnClickListener {

    private String giftCode;

    private TextView codeView;
    private Button copyButton;
    private ImageView closeButton;
    private TextView titleView;

    /**
     * This is the only constructor. giftCode lives only in this field and is read by initView and
     * by the copy handler.
     */
    public GetGiftCodeDialog(String giftCode) {
        this.giftCode = giftCode;
    }

    @Override
    public void initView(View view) {
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);

        codeView = (TextView) view.findViewById(RUtils.addRInfo("id","buer_tv_giftcode"));
        codeView.setText(giftCode);
        copyButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_getgiftcode_copy"));
        copyButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                Log.i("buer_getgiftcode_copy", "code=" + giftCode);
                // The label given to newPlainText only describes the clip and is not part of the
                // pasted text, which is giftCode alone.
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("kkk", giftCode));
                Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
                // The dialog closes after every copy, so the code can be copied once per showing.
                dismiss();
            }
        });

        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("礼包");
        SdkManager.isBuerChannel();
    }

    /**
     * Only closeButton is registered with this listener; copyButton has its own, so no view check
     * is needed here.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_getgift_code";
    }
}
