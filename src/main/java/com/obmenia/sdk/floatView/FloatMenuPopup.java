/*
 * Builds a wrap-content popup from an inflated layout and turns clicks on its four entries into
 * actions. One entry posts an "unlogin" request and, in its onNext callback, reports result code 8
 * and stores false for "isautologin"; the other three open dialog fragments through the host
 * Activity's fragment manager. Every click then closes the popup, and a touch on the entry row
 * whose x passes the anchor button's left edge closes it too. Callers switch the red dot on the
 * package entry, and clicking that entry hides it again.
 */
package com.obmenia.sdk.floatView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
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

/**
 * Popup menu shown beside the floating anchor button. Every dismiss, from any path, posts message
 * 10025 with obj false to messageHandler when one is set.
 */
public class FloatMenuPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    private ImageButton anchorButton;
    private Context context;
    private View contentView;
    private LinearLayout radioGroup;
    private TextView accountButton, giftButton, customServiceButton;
    private RelativeLayout packageButton;
    private ImageView redDot;
    /**
     * Never assigned in this class; while it is null a dismiss posts nothing.
     */
    private Handler messageHandler;

    /**
     * INVISIBLE rather than GONE keeps the dot's space reserved in the layout, so toggling it
     * leaves the package entry's other contents where they are.
     */
    public void setRedDotVisible(boolean visible){
        if(visible){
            this.redDot.setVisibility(View.VISIBLE);
        }else{
            this.redDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The window starts without content and initViews supplies it, so the context must be able to
     * inflate layouts; for any click to work it must also be an Activity.
     */
    public FloatMenuPopup(Context context, ImageButton anchorButton) {
        super();
        this.context = context;
        this.anchorButton = anchorButton;
        initViews();
    }

    private void initViews() {
        // Each layout and view id is looked up by resource type and name through RUtils instead of
        // a compiled R constant.
        contentView = LayoutInflater.from(context).inflate(RUtils.addRInfo("layout", "buer_floatview_right_bg"), null, false);
        radioGroup = (LinearLayout) contentView.findViewById(RUtils.addRInfo("id", "buer_rg_float_radiogroup_right"));

        accountButton = (TextView) contentView.findViewById(RUtils.addRInfo("id", "buer_rbtn_float_account_right"));
        giftButton = (TextView) contentView.findViewById(RUtils.addRInfo("id", "buer_rbtn_float_gift_right"));
        customServiceButton = (TextView) contentView.findViewById(RUtils.addRInfo("id", "buer_rbtn_float_customservice_right"));
        packageButton = (RelativeLayout) contentView.findViewById(RUtils.addRInfo("id", "buer_rbtn_float_package_right"));
        redDot = (ImageView) contentView.findViewById(RUtils.addRInfo("id", "buer_iv_red_dot"));

        // The listener is on the row that holds the entries, so onTouch can close the menu from
        // touches on that row.
        radioGroup.setOnTouchListener(this);
        setContentView(contentView);

        accountButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        customServiceButton.setOnClickListener(this);
        packageButton.setOnClickListener(this);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With outside touches allowed and a background drawable set, a touch outside the window
        // dismisses it, which also runs the dismiss listener below.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Tell the handler that the menu has closed
                if (messageHandler == null) {
                    return;
                }
                // obtainMessage returns a Message bound to messageHandler, and sendMessage queues
                // it, so the handler reacts after dismiss has returned, on the handler's own
                // thread.
                Message message = messageHandler.obtainMessage();
                message.what = 10025;
                message.obj = false;
                messageHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity. Every branch casts context to Activity, so a context of
        // any other kind throws ClassCastException here.
        if (view == accountButton) {
            //账号管理
            HttpUtils.getInstance().
                    postBASE_URL().addDo("unlogin").
                    isShowprogressDia((Activity) context, true, "正在注销").build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn logoutReturn) {
                            BeSdk.getInstance().onResult(8, "logout success");
                            SPUtils.put(context,"isautologin",false);
                            FloatMenuPopup.this.dismiss();
                        }
                    });
        } else if (giftButton == view) {
            //联系客服
            ContactCustomerServicesDialog contactCustomerServicesDialog = new ContactCustomerServicesDialog();
            contactCustomerServicesDialog.show(((Activity) context).getFragmentManager(), "contactCustomerServicesDialog");
        } else if (customServiceButton == view) {
            //用户中心
            AccountDialog accountDialog = new AccountDialog();
            // Closes the popup again when the account dialog closes; onClick has already dismissed
            // it once, right after showing the dialog.
            accountDialog.setListener(new DismissCallback() {
                @Override
                public void onDismiss() {
                    FloatMenuPopup.this.dismiss();
                }
            });
            accountDialog.show(((Activity) context).getFragmentManager(), "userCenterDialog");
        } else if (packageButton == view) {
            //大礼包
            GiftBagDialog giftBagDialog = new GiftBagDialog();
            giftBagDialog.show(((Activity) context).getFragmentManager(), "giftBagDialog");
            // Apart from setRedDotVisible(false), this is the only place in this class that hides
            // the dot.
            redDot.setVisibility(View.INVISIBLE);
        }
        // Runs after whichever branch was taken, so the popup closes on every entry click.
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // event.getX() is measured from the row's left edge, while getLeft() is the anchor's
        // offset inside its own parent. For example, with the anchor at left 0, any touch right of
        // the row's left edge (x > 0) closes the menu.
        if (event.getX() > anchorButton.getLeft()) {
            dismiss();
        }
        // Returning false leaves the event unconsumed, so the row's normal touch handling still
        // runs.
        return false;
    }
}
