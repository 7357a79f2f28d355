/*
 * Account-centre dialog that routes taps on its title, change-password, bind-phone, real-name,
 * logout, close and upgrade controls through one onClick, opening the matching dialog or sending a
 * request. It registers with the default EventBus in initView and unregisters in onDestroyView, so
 * its onEvent handlers only touch views that still exist. On start it asks the server whether the
 * account can be upgraded and shows or hides the upgrade button to match. When an app id is
 * configured and a user is present, it also fetches an internal IMEI list into internalImeis and
 * sets loggedIn. Those two are what reportEmulator needs before a flood of title taps can send one
 * simulated pay report. Events posted by the upgrade, authentication and account-switch flows
 * update the buttons or dismiss this dialog.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.connect.SdkManager;
import com.obmenia.demo.eventbus.AccountChangeEvent;
import com.obmenia.demo.eventbus.AccountUpgradeEvent;
import com.obmenia.demo.eventbus.AuthenticationEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.dialog.callback.DismissCallback;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.AccountUpResult;
import com.obmenia.sdk.model.LoginIntConfig;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ClickFilter;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号中心dialog
 */

public class AccountDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView bindPhoneButton;
    private TextView registerButton;
    private TextView unsubscribeButton;
    private TextView changePsdButton;
    private ImageView closeButton;
    private TextView upgradeButton;
    private TextView titleView;
    /**
     * Invoked only after a logout request succeeds, before this dialog dismisses itself; it stays
     * unset unless setListener is called.
     */
    private DismissCallback listener;
    /**
     * Set true as soon as the internal IMEI request is sent, not when its response arrives;
     * reportEmulator returns early while it is false.
     */
    private boolean loggedIn;

    /**
     * Replaced wholesale by saveInternalImeis on each loginInitConfig response and empty until
     * then, so reportEmulator's loop finds no match before the response lands.
     */
    public List<String> internalImeis = new ArrayList<>();//内部渠道imei号列表
    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    @Override
    public void initView(View view) {
        // Must pair with the unregister in onDestroyView; the onEvent handlers below change views
        // bound here.
        EventBus.getDefault().register(this);//注册
        //title
        titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setOnClickListener(this);
        titleView.setText("账号");
        //修改密码
        changePsdButton = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_change_psd"));
        changePsdButton.setOnClickListener(this);
        //绑定手机号
        bindPhoneButton = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_binding_phone"));
        bindPhoneButton.setOnClickListener(this);
        //实名认证
        registerButton = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_registration"));
        registerButton.setOnClickListener(this);
        //注销
        unsubscribeButton = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_unsubscribe"));
        unsubscribeButton.setOnClickListener(this);
        //关闭按钮
        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);
        //账户升级
        upgradeButton = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_account_upgrade"));
        upgradeButton.setOnClickListener(this);
        // Sends the view event code "200" through the base class once all listeners are attached.
        onInflateFinishReport(view, "200");

        //请求内部渠道号前，需要知道是渠道包还是非渠道包
        int ksAppIdRes = RUtils.addRInfo(getActivity(), "string", "ks_appid");
        int gismAppIdRes = RUtils.addRInfo(getActivity(), "string", "gism_appid");
        int mobadsAppIdRes = RUtils.addRInfo(getActivity(), "string", "mobads_appid");
        String appid_ks = "";
        String appid_gism = "";
        String appid_mobads = "";
        if (ksAppIdRes != 0) { //从string.xml里面获取appid
            appid_ks = getActivity().getString(ksAppIdRes);
        }
        if (gismAppIdRes != 0) { //从string.xml里面获取appid
            appid_gism = getActivity().getString(gismAppIdRes);
        }
        if (mobadsAppIdRes != 0) { //从string.xml里面获取appid
            appid_mobads = getActivity().getString(mobadsAppIdRes);
        }

        // A meta-data value of 0 counts as unset, the same way as an empty app id string.
        int intFromMateData = CommonUtils.getIntFromMateData(getActivity(), "BUER_JRTT_APPIID");
        // For example, with only mobads_appid holding a non-empty value and the meta-data at 0,
        // the condition is still true and the request goes out.
        if (intFromMateData != 0 || !TextUtils.isEmpty(appid_ks) || !TextUtils.isEmpty(appid_gism) || !TextUtils.isEmpty(appid_mobads)) {//配置了任一appid时才请求内部渠道号
            // Without a current user no request is sent and loggedIn stays false, which keeps
            // reportEmulator inactive.
            if (BeSdk.getInstance().getUser() != null) {
                requestLoginConfig(getActivity(), BeSdk.getInstance().getUser().getUsername());//请求渠道号
                loggedIn = true;
            }
        }

        // Runs whether or not any app id is configured, so the upgrade button state is always
        // refreshed on open.
        loadUpgradeState();
    }

    /**
     * 获取账号升级状态
     */
    private void loadUpgradeState() {
        // Queries the accountUp endpoint with type 1, while AccountUpgradeDialog uses type 2 on
        // the same endpoint to perform the upgrade. A state of 1 shows the button and any other
        // state hides it. A response with null info leaves the layout's default visibility.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("accountUp")
                .addParams("uid", BeSdk.getInstance().getUser().getUserID())
                .addParams("type", "1")
                .build()
                .execute(new CallBackAdapter<AccountUpResult>(AccountUpResult.class) {
                    @Override
                    protected void onNext(AccountUpResult result) {
                        if (result.getInfo() != null) {
                            if (result.getInfo().getState() == 1) {//账号可升级
                                upgradeButton.setVisibility(View.VISIBLE);
                            } else {
                                upgradeButton.setVisibility(View.GONE);//已升级，不显示升级按钮
                            }
                        }
                    }
                });
    }

    /**
     * 请求内部渠道号的接口
     * @param activity
     * @param username
     */
    private void requestLoginConfig(Activity activity, String username) {
        HttpUtils.getInstance().postBASE_URL().addDo("loginInitConfig")
                .addParams("uname", username)
                .build().execute(new CallBackAdapter<LoginIntConfig>(LoginIntConfig.class) {
            @Override
            protected void onNext(LoginIntConfig data) {
                saveInternalImeis(data);
            }
        });
    }

    /**
     * 保存内部号imei列表
     * @param data
     */
    private void saveInternalImeis(LoginIntConfig data) {
        // Clearing before addAll makes each response replace the list instead of appending;
        // duplicate entries in the response are kept as sent.
        if (internalImeis.size() > 0) {
            internalImeis.clear();
        }
        internalImeis.addAll(data.getData().getInternal_imeis());
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity against the fields bound in initView.
        if (changePsdButton == v) {//修改密码
            LogReporter.getInstance().report("260");
            new ChangePsdDialog().show(getFragmentManager(), "changePsdDialog");

        } else if (closeButton == v) {//关闭
            dismiss();

        } else if (v == bindPhoneButton) {//绑定手机号
            // Reads the global session: bindPhone 1 means a phone is already bound, so only a
            // toast shows and no dialog opens.
            if (BaseInfo.gSessionObj.getInfo().getBindPhone() == 1) {//已绑定手机号
                ToastUtils.toastShow(mContext, "该账户已绑定手机");
            } else {
                LogReporter.getInstance().report("300");
                new BindingPhoneDialog().show(getFragmentManager(), "bindingPhoneDialog");
            }
        } else if (v == registerButton) {//实名认证
            // fcm 1 marks the account as already verified; AuthenticationDialog sets this value
            // after a successful submit.
            if (BaseInfo.gSessionObj.getInfo().getFcm() == 1) {//已实名认证
                ToastUtils.toastShow(mContext, "该账户已完成实名验证");
            } else {
                LogReporter.getInstance().report("340");
                AuthenticationDialog authenticationDialog = new AuthenticationDialog();
                authenticationDialog.show(getFragmentManager(), "authenticationDialog");
            }
        } else if (v == unsubscribeButton) {//注销
            // Everything after the request runs only in onNext. A failed logout leaves the dialog
            // open, the listener uncalled and the auto-login flag unchanged.
            HttpUtils.getInstance().postBASE_URL()
                    .addDo("unlogin")
                    .isShowprogressDia(mContext, true, "正在注销")
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn data) {
                            //游戏注销回调
                            BeSdk.getInstance().onResult(8, "logout success");
                            if (listener != null) {
                                listener.onDismiss();//悬浮球消失
                            }
                            // The same isautologin preference write as forceLogout, so both logout
                            // paths leave auto-login off.
                            SPUtils.put(mContext, "isautologin", false);//退出，更新自动登录标识
                            dismiss();//dialog消失
                        }
                    });
        } else if (v == upgradeButton) {//账号升级
            // An upgrade needs a bound phone. With one bound, the upgrade form opens; otherwise
            // the hint dialog opens, and its button leads to BindingPhoneDialog.
            if (BaseInfo.gSessionObj.getInfo().getBindPhone() == 1) {//已绑定手机号
                LogReporter.getInstance().report("210");
                AccountUpgradeDialog accountUpgradeDialog = new AccountUpgradeDialog();
                accountUpgradeDialog.show(getFragmentManager(), "accountUpgradeDialog");
            } else {//未绑定手机号
                AccountUpgradeHintDialog accountUpgradeHintDialog = new AccountUpgradeHintDialog();
                accountUpgradeHintDialog.show(getFragmentManager(), "accountUpgradeHintDialog");
            }
        } else if (v == titleView) {
            // Title taps have no visible effect of their own; they only feed the flood check in
            // reportEmulator.
            reportEmulator();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events posted after the view is gone from reaching handlers
        // that use the released button fields.
        EventBus.getDefault().unregister(this);//反注册
    }

    /**
     * 升级账号成功的监听
     * @param accountUpgradeEvent
     */
    public void onEvent(AccountUpgradeEvent accountUpgradeEvent) {

        // AccountUpgradeDialog sets isHaveAccountUpgrade to 1 before it posts this event, so on
        // that path the GONE branch runs.
        if (BaseInfo.isHaveAccountUpgrade == 1) {//账号已升级

            upgradeButton.setVisibility(View.GONE);
        } else {//账号可升级

            upgradeButton.setVisibility(View.VISIBLE);
        }

        // After dismissing, the same fragment manager shows a prompt telling the user to log in
        // again with the new credentials.
        dismiss();//账号Dialog消失
        LogoutAfterUpdataAccountDialog logoutAfterUpdataAccountDialog = new LogoutAfterUpdataAccountDialog();
        logoutAfterUpdataAccountDialog.setMessage("账号升级成功!\n为了账号的安全,请使用新账密重新登录!");
        logoutAfterUpdataAccountDialog.show(getFragmentManager(), "logoutAfterUpdataAccountDialog");
    }

    /**
     * 切换账号的监听
     * @param event
     */
    public void onEventMainThread(AccountChangeEvent event) {
        dismiss();//切换账号时，当前Dialog消失
    }

    /**
     * Posted by AuthenticationDialog right after it sets fcm to 1, so the register button is
     * normally hidden; a null session skips the update.
     */
    public void onEvent(AuthenticationEvent authenticationEvent) {

        if (BaseInfo.gSessionObj != null) {
            if (BaseInfo.gSessionObj.getInfo().getFcm() == 1) {//实名验证成功后，不再显示
                registerButton.setVisibility(View.GONE);
            } else {
                registerButton.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * 模拟付费上报处理: 内部号设备连续点击标题后，上报一次模拟充值
     */
    private void reportEmulator() {

        // Both gates must pass: the SDK channel check and a sent internal IMEI request.
        if (!SdkManager.isBuerChannel()||!loggedIn) return;//非渠道包不走，未请求内部渠道号时不走

        Log.i("emulateReport");
        // Nothing is reported until ClickFilter.isClickFlood reports a flood of clicks; the click
        // count is reset only after a match.
        if (ClickFilter.isClickFlood()) {
            Log.i("emulateReport1");

            List<String> internalList = internalImeis;//内部渠道列表
            // A list entry matches when the device parameter string contains it or when it equals
            // BaseInfo.gOAId. For example, an entry "x1" matches device parameters "a,x1,b". Empty
            // entries are skipped, since contains would otherwise match every device.
            String filteredImeis = CommonUtils.getDeviceParams(BeSdk.getInstance().getApplication());//原本imei号

            for (int i = 0; i < internalList.size(); i++) {
                String temp = internalList.get(i);//内部渠道或oaID
                if (!TextUtils.isEmpty(temp) && (filteredImeis.contains(temp) || temp.equals(BaseInfo.gOAId))) {//filteredImeis包含内部号，说明当前imei号是内部号
                    Log.i("internal_imeiList.i is " + internalList.get(i));

                    // Uses a fixed product name, a price of 1 and a quantity of 1. The product id
                    // and order id each come from a separate currentTimeMillis call.
                    PayParams payParams = new PayParams();
                    payParams.setProductName("10砖石");
                    payParams.setProductId(String.valueOf(System.currentTimeMillis()));
                    payParams.setBuyNum(1);
                    payParams.setPrice(1);
                    payParams.setOrderID(String.valueOf(System.currentTimeMillis()));

                    // Passes the current channel id and a true flag to reportPay, then confirms
                    // the report with a long toast.
                    LogReporter.getInstance().reportPay(payParams, BaseInfo.gChannelId, true);//回传内部渠道
                    ToastUtils.toastLongShow(getActivity(), "模拟付费上报:1");
                    // The reset, followed by break, limits each flood to one report even when
                    // several list entries match.
                    ClickFilter.resetClickCount();//重置点击次数
                    break;
                }
            }

        }
    }

    @Override
    public String getLayoutId() {
        // A layout name rather than an id; the base class resolves it.
        return "buer_dialog_account";
    }


}
