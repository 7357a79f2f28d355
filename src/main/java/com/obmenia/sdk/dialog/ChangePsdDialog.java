/*
 * Lets the signed-in user change their password. The submit click validates the three inputs and
 * posts the old and new password to the server's "password" action. On success it stores the new
 * credentials locally and opens a follow-up dialog. Dismissing that follow-up dialog broadcasts an
 * account-change event and then closes this dialog as well.
 */
package com.obmenia.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmenia.BeSdk;
import com.obmenia.connect.SdkManager;
import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.dialog.callback.DismissCallback;
import com.obmenia.sdk.model.GetVerificationCodeResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.CustomEditText;
import de.greenrobot.event.EventBus;

/**
 * 修改密码界面
 */
public class ChangePsdDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private CustomEditText oldPsdInput;
    private CustomEditText newPsdInput;
    private CustomEditText confirmPsdInput;
    private ImageView closeIcon;                      //关闭按钮
    private Button submitButton;

    public ChangePsdDialog() {
    }

    @Override
    public void initView(View view) {
        // Views are found through RUtils by resource name strings, so each name must exist in the
        // layout named by getLayoutId.
        oldPsdInput = ((CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_old_psd")));
        newPsdInput = ((CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_new_psd")));
        confirmPsdInput = ((CustomEditText) view.findViewById(RUtils.addRInfo("id", "buer_again_new_psd")));
        closeIcon = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeIcon.setOnClickListener(this);
        submitButton = (Button) view.findViewById(RUtils.addRInfo("id", "buer_btn_login_account"));
        submitButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("修改密码");

        SdkManager.isOfficialChannel();

        onInflateFinishReport(view, "280");
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: old, new, then confirm. The first empty field shows its own hint
        // text as the toast and stops, so one click gives at most one message.
        if (v == submitButton) {
            if (TextUtils.isEmpty(oldPsdInput.getText())) {
                Toast.makeText(mContext, oldPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(newPsdInput.getText())) {
                Toast.makeText(mContext, newPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(confirmPsdInput.getText())) {
                Toast.makeText(mContext, confirmPsdInput.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            // Trimming happens after the emptiness checks, so surrounding spaces are dropped
            // before comparing and sending; for example, " abc " and "abc" count as matching.
            final String oldPsd = oldPsdInput.getText().toString().trim();
            final String newpwd = newPsdInput.getText().toString().trim();
            if (!newpwd.equals(confirmPsdInput.getText().toString().trim())) {
                //两次输入的新密码不一致
                Toast.makeText(mContext, "您两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
                return;
            }
            // This sits after validation, so invalid input still gets its toast on every click;
            // only a valid submit that isFastDoubleClick flags within the 300 ms window returns
            // without sending.
            if (CommonUtils.isFastDoubleClick(300L)) {
                return;
            }
            LogReporter.getInstance().report("290");
            // The user name comes from BeSdk's current user and the passwords from the trimmed
            // fields; a progress dialog with its message is requested while the call runs.
            HttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("password")
                    .isShowprogressDia(mContext, true, "密码修改中...")
                    .addParams("uname", BeSdk.getInstance().getUser().getUsername())
                    .addParams("pwd", oldPsd)
                    .addParams("newpwd", newpwd)
                    .build()
                    .execute(new CallBackAdapter<GetVerificationCodeResult>(GetVerificationCodeResult.class) {
                        // Only the success path is overridden, so a failure goes to
                        // CallBackAdapter's own handling and writes nothing locally.
                        @Override
                        protected void onNext(GetVerificationCodeResult getVerificationCodeResult) {
                            ToastUtils.toastShow(mContext, "修改密码成功");
                            //更新本地数据
                            SPUtils.put(mContext, "isautologin", false);
                            AccountStore.saveAccount(mContext, BaseInfo.gSessionObj.getInfo().getUname(),
                                    newpwd, true);
                            showResultDialog();
                        }
                    });
        } else if (closeIcon == v) {
            dismiss();
        }
    }

    /**
     * The dismiss callback posts an AccountChangeEvent carrying the session user name on the
     * default EventBus, then dismisses this dialog, so subscribers hear of the change only after
     * the user closes the message.
     */
    private void showResultDialog() {
        //显示注销dialog
        LogoutAfterUpdataAccountDialog dialog = new LogoutAfterUpdataAccountDialog();
        dialog.setListener(new DismissCallback() {
            @Override
            public void onDismiss() {
                AccountChangeEvent event = new AccountChangeEvent(BaseInfo.gSessionObj.getInfo().getUname());
                EventBus.getDefault().post(event);
                dismiss();
            }
        });
        dialog.setMessage("密码修改成功!\n为了账号的安全,请使用新密码重新登录!");
        dialog.show(getFragmentManager(), "TwLogoutAfterUpdataAccountDialog");
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_changepsd";
    }

}
