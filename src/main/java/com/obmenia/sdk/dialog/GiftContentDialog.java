/*
 * Shows the details of one gift: icon, name, remaining count, deadline, content and usage text,
 * plus a close icon. The gift travels in the fragment arguments as a Serializable under the key
 * "giftData", and initView reads it from there. initView therefore depends on arguments set by the
 * one-argument constructor or restored by the framework.
 */
package com.obmenia.sdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.defineview.RoundCornerImageView;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.net.image.ImageLoader;
import com.obmenia.sdk.utils.RUtils;

/**
 * 礼包详情内容
 */

@SuppressLint("ValidFragment")
public class GiftContentDialog extends BaseDialogFragment implements View.OnClickListener {

    private RoundCornerImageView gameIcon;
    private TextView nameView;
    private TextView surplusView;
    private TextView deadlineView;
    private TextView contentView;
    private TextView usageView;
    private TextView titleView;

    private ImageView closeButton;

    /**
     * Filled in initView from the arguments rather than in the constructor, so it is present again
     * after recreation.
     */
    private GiftDatas giftData;

    /**
     * The empty constructor exists for fragment recreation; giftData then comes back from the
     * arguments.
     */
    public GiftContentDialog() {
    }

    public GiftContentDialog(GiftDatas gData) {
        Bundle args = new Bundle();
        // putSerializable takes a Serializable, so GiftDatas has to implement it for this to
        // compile. The key must match the one read in initView.
        args.putSerializable("giftData", gData);
        setArguments(args);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initView(View view) {
        giftData = (GiftDatas) getArguments().getSerializable("giftData");
        gameIcon = (RoundCornerImageView) view.findViewById(RUtils.addRInfo("id", "buer_gift_gameicon_detail"));
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                .loadImage(giftData.getImg(), gameIcon, true);
        nameView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_name_detail"));
        nameView.setText(giftData.getName());
        surplusView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_surplus_detail"));
        // Concatenating with "" makes the value a String, so setText shows it as text rather than
        // treating a number as a resource id.
        surplusView.setText("" + giftData.getNum());
        deadlineView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_deadline_detail"));
        deadlineView.setText(giftData.getE_date());
        contentView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_content_detail"));
        contentView.setText(giftData.getContent());
        usageView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_gift_getgift_detail"));
        usageView.setText(giftData.getUsage());

        // The close icon is the only control handled by onClick.
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("礼包");
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_gift_content";
    }
}
