/*
 * A popup menu tied to an anchor ImageButton, with account, customer-service, logout and package
 * entries. The constructor builds the views. A single onClick opens the matching dialog or sends
 * the unlogin request, then dismisses the popup on every click. Touches on the entry container
 * whose x lies beyond the anchor's left edge dismiss the popup. setRedDotVisible toggles the red
 * marker, and opening the package entry hides it.
 */
package com.obmenia.sdk.floatView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.sdk.dialog.AccountDialog;
import com.obmenia.sdk.dialog.ContactCustomerServicesDialog;
import com.obmenia.sdk.dialog.GiftBagDialog;
import com.obmenia.sdk.dialog.callback.DismissCallback;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;

public class LeftMenuPopup extends PopupWindow implements View.OnClickListener,
        View.OnTouchListener {
    private View contentView;
    private LinearLayout radioGroup;
    private TextView accountButton, messageButton, giftButton, serviceButton;
    private RelativeLayout  packageLayout;
    private ImageButton anchorButton;
    private ImageView redDot;
    private Context context;

    /**
     * context must be an Activity, because onClick casts it to get the FragmentManager.
     */
    public LeftMenuPopup(Context context, ImageButton parent) {
        this.context = context;
        this.anchorButton = parent;
        initViews();
    }

    /**
     * INVISIBLE keeps the dot's space, so the layout does not shift.
     */
    public void setRedDotVisible(boolean visible) {
        if (visible) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
    	
        contentView = LayoutInflater.from(context).inflate(
                RUtils.addRInfo("layout", "buer_floatview_left_bg"), null, false);
        radioGroup = (LinearLayout) contentView
                .findViewById(RUtils.addRInfo("id", "buer_rg_float_radiogroup_left"));
        accountButton = (TextView) contentView
                .findViewById(RUtils.addRInfo("id", "buer_rbtn_float_account_left"));
        messageButton = (TextView) contentView
                .findViewById(RUtils.addRInfo("id", "buer_rbtn_float_msg_left"));
        giftButton = (TextView) contentView
                .findViewById(RUtils.addRInfo("id", "buer_rbtn_float_gift_left"));
        serviceButton = (TextView) contentView
                .findViewById(RUtils.addRInfo("id", "buer_rbtn_float_customservice_left"));
        packageLayout = (RelativeLayout) contentView
                .findViewById(RUtils.addRInfo("id", "buer_rbtn_float_package_left"));
        redDot = (ImageView)contentView.findViewById(RUtils.addRInfo("id","buer_iv_red_dot"));
        // Touches on the container reach onTouch, which may dismiss the popup.
        radioGroup.setOnTouchListener(this);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setFocusable(true);

        // The transparent background, together with outside-touchable, lets taps outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        accountButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        packageLayout.setOnClickListener(this);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        if (v == accountButton) {
            AccountDialog dialog = new AccountDialog();
            // Closing the account dialog also dismisses this popup.
            dialog.setListener(new DismissCallback() {
                @Override
                public void onDismiss() {
                    LeftMenuPopup.this.dismiss();
                }
            });
            // Uses the same "userCenterDialog" tag that FloatWindow uses for its own dialog.
            dialog.show(((Activity) context).getFragmentManager(), "userCenterDialog");
        } else if (giftButton == v) {
            // The view held in giftButton opens the customer-service dialog.
            new ContactCustomerServicesDialog().show(((Activity) context).getFragmentManager(),
                    "contactCustomerServicesDialog");
        } else if (serviceButton == v) {
            // The view held in serviceButton sends the unlogin request and shows a progress dialog
            // while it runs.
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("unlogin")
                    .isShowprogressDia((Activity) context, true, "正在注销")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn lr) {
                            // On success, the code reports result code 8 to BeSdk, stores false
                            // under isautologin, and dismisses the popup.
                            BeSdk.getInstance().onResult(8,"logout success");
                            SPUtils.put(LeftMenuPopup.this.context, "isautologin", false);
                            LeftMenuPopup.this.dismiss();
                        }
                    });
        } else if (packageLayout == v) {
            new GiftBagDialog().show(((Activity) context).getFragmentManager(), "giftBagDialog");
            // Opening the package dialog hides the red dot.
            redDot.setVisibility(View.INVISIBLE);
        }
        // Runs for every click right after the dialog shows or the request starts. The request's
        // callback arrives later.
        dismiss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The x is measured in the container's own coordinates and compared with the anchor's left
        // edge in its parent's coordinates. Returning false lets the container's children still
        // handle the touch.
        if (event.getX() > anchorButton.getLeft()) {
            dismiss();
        }
        return false;
    }
}
