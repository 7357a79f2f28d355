/*
 * Real-name verification dialog that sends the entered name and ID number to setFcm. On success it
 * sets fcm to 1 and the adult value in the global session, posts AuthenticationEvent and calls the
 * listener's onSuccess. Closing either reports onFail and dismisses, or, when logoutAfterClose is
 * set, goes through forceLogout: a first close only warns, and a close that
 * ClickFilter.isWithinInterval(2000L) accepts logs the user out. A forced logout also dismisses
 * the dialogs tagged accountDialog and userCenterDialog. Fragment arguments decide closability,
 * and onDismiss resets both flags.
 */
package com.obmenia.sdk.dialog;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.demo.eventbus.AuthenticationEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.FcmData;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ClickFilter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

/**
 * 实名认证dialog
 */

public class AuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {

    private CustomEditText nameInput;
    private CustomEditText idInput;
    private ImageView closeButton;
    private Button submitButton;
    private TextView titleView;
    /**
     * onSuccess receives the server's verification info only after setFcm succeeds; onFail is
     * called on a normal close and on a forced logout.
     */
    public interface AuthenticationListener {
        void onSuccess(FcmData.FcmDataInfo info);

        void onFail();
    }

    /**
     * When true, the close button routes to forceLogout instead of a plain dismiss.
     */
    private boolean logoutOnClose = false;

    private boolean closable = true;
    private AuthenticationListener listener;

    public void setListener(AuthenticationListener listener) {
        this.listener = listener;
    }

    /**
     * initView resets both flags and then reads the arguments, so values set through this method
     * or disableLogoutOnClose before the view is built are overwritten.
     */
    public void enableLogoutOnClose() {
        logoutOnClose = true;
        closable = false;
    }

    public void disableLogoutOnClose() {
        logoutOnClose = false;
        closable = true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initView(View view) {

        // Defaults apply when there are no arguments. In that case setCancelable is never called,
        // and the dialog keeps its existing cancelable state.
        logoutOnClose = false;
        closable = true; // default closable

        if (getArguments() != null) {
            // A missing logoutAfterClose key reads as false and a missing canClose key as true, so
            // empty arguments give a closable dialog without forced logout.
            logoutOnClose = getArguments().getBoolean("logoutAfterClose");
            closable = getArguments().getBoolean("canClose", true);
            setCancelable(closable);
        }

        Log.i("logoutAfterClose is " + logoutOnClose);

        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);
        nameInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_et_authentication"));
        idInput = (CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_et_input_id"));
        submitButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_submit"));
        submitButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("实名验证");
        onInflateFinishReport(view,"350");//浏览事件
    }

    /**
     * True when either flag blocks a plain close, for example logoutAfterClose true with canClose
     * true.
     */
    public boolean isCloseForbidden() {
        return logoutOnClose || !closable;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {//关闭按钮
            if (logoutOnClose) {//关闭会做注销处理
                forceLogout();
            } else {
                if (listener != null) {
                    listener.onFail();
                }
                // Uses the state-loss-tolerant dismiss, so a close after the activity has saved
                // its state still removes the dialog.
                dismissAllowingStateLoss();
            }

        } else if (v == submitButton) {//提交身份信息按钮
            if (TextUtils.isEmpty(nameInput.getText())) {
                // The field's hint text doubles as the prompt message when the field is empty.
                ToastUtils.toastShow(mContext, nameInput.getHint() + "");
                return;
            }
            if (TextUtils.isEmpty(idInput.getText())) {
                ToastUtils.toastShow(mContext, idInput.getHint() + "");
                return;
            }
            LogReporter.getInstance().report("360");//点击事件

            HttpUtils.getInstance().postBASE_URL()
                    .addDo("setFcm")
                    .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                    .isShowprogressDia(mContext, true)
                    .addParams("idcard", idInput.getText().toString().trim())
                    .addParams("truename", nameInput.getText().toString().trim())
                    .build()
                    .execute(new CallBackAdapter<FcmData>(FcmData.class) {
                        @Override
                        protected void onNext(FcmData data) {
                            // A response without info leaves the session unchanged and the dialog
                            // open.
                            if (data != null && data.getInfo() != null) {
                                // The session is updated before the event is posted, so
                                // AccountDialog's handler reads fcm 1 and hides its register
                                // button.
                                BaseInfo.gSessionObj.getInfo().setFcm(1);
                                BaseInfo.gSessionObj.getInfo().setAdult(data.getInfo().getAdult());
                                ToastUtils.toastShow(mContext, "认证成功");
                                EventBus.getDefault().post(new AuthenticationEvent());
                                if (listener != null) {
                                    listener.onSuccess(data.getInfo());
                                }
                                dismiss();//认证成功，dialog消失
                            }
                        }
                    });
        }
    }

    private void forceLogout() {
        // The first close only shows the warning toast; logout happens only when
        // ClickFilter.isWithinInterval(2000L) accepts a close.
        if (!ClickFilter.isWithinInterval(2000L)) {
            ToastUtils.toastShow(BaseInfo.gContext, "游戏强制实名认证，再关闭将会注销游戏");
        } else {
            //游戏注销回调
            BeSdk.getInstance().onResult(8, "logout success");
            SPUtils.put(BaseInfo.gContext, "isautologin", false);//退出，更新自动登录标识
            // Cleared before the dismissals so that nothing reading the flag during teardown
            // treats the logout as still pending.
            logoutOnClose = false;

            if (listener != null) {
                listener.onFail();
            }

            // The tag lookups use the same fragment manager; a dialog shown under another tag or
            // in another manager is not found and stays open.
            dismissAllowingStateLoss();
            FragmentManager fragmentManager = getFragmentManager();
            AccountDialog accountDialog = (AccountDialog) fragmentManager.findFragmentByTag("accountDialog");
            if (accountDialog != null) {
                accountDialog.dismissAllowingStateLoss();
            }

            UserCenterDialog userCenterDialog = (UserCenterDialog) fragmentManager.findFragmentByTag("userCenterDialog");
            if (userCenterDialog != null) {
                userCenterDialog.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting both flags here makes isCloseForbidden return false once the dialog is gone.
        logoutOnClose = false;
        closable = true;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_authentication";
    }
}
