/*
 * Shows a real-name verification notice that the user cannot back out of. Its buttons and message
 * come from a heartbeat payload, or it shows a fixed verify-now/later pair when it is created
 * without arguments. The static openFCM entry points either parse a JSON heartbeat or assemble one
 * from a BaseData and AuthenMsg pair. They hand it to show(), which checks a static isShowing flag
 * and the payload fields before adding the fragment with a commit that tolerates saved state.
 * initView reads the Serializable "heartBeat" argument, and setButtonContent reveals the listed
 * buttons and derives isForce. onClick routes each button by its tag string and forwards isForce
 * to AuthenticationDialog, and onDismiss clears isShowing so the next heartbeat can show a notice
 * again.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.AuthenMsg;
import com.obmenia.sdk.model.BaseData;
import com.obmenia.sdk.model.HeartBeat;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.JsonUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AuthenticationNoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    TextView buer_tv_top_title; //标题
    ImageView buer_iv_close_dia;  //X号
    LinearLayout buer_tv_tips_button; //提示按钮
    TextView buer_txt_authentication_content; //内容
    Button btn_wait_autonym; //稍后认证
    Button btn_autonym;  //立即認證
    Button btn_submit_logout; //登出
    Button btn_submit_close_dialog; //关闭对话框
    /**
     * True when the server's button list offers neither "later" nor "close"; verify-now then
     * passes logoutAfterClose=true and canClose=false to AuthenticationDialog. Reset to false in
     * onDismiss.
     */
    private boolean isForce;
    /**
     * Static, so every instance shares it: show() sets it before the fragment is added and
     * onDismiss clears it, which keeps a second notice from stacking on one that is already up.
     */
    private static  boolean isShowing = false;
    /**
     * Gets onFail when the user defers, closes or logs out, and is handed on to
     * AuthenticationDialog when the user chooses to verify now.
     */
    private AuthenticationDialog.AuthenticationListener authenticationListener;

    @Keep
    public AuthenticationNoticeDialog getInstance(){
        return new AuthenticationNoticeDialog();
    }

    @Override
    public String getLayoutId() {
        // Resolved by name through RUtils in BaseDialogFragment.onCreateView, so a layout with
        // this name must exist in the host's resources.
        return "buer_dialog_account_authenticationnotice_n";
    }

    @Override
    public void initView(View view) {
        // The dialog cannot be cancelled by back or outside touch, and the close icon is hidden.
        // That leaves the server-listed buttons (or, without a heartbeat, verify now / later) as the only way to leave.
        setCancelable(false);
        // Ids are looked up by name at runtime through RUtils; of these views, only the content
        // text view is null-checked before use.
        buer_tv_top_title = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_top_title"));
        buer_tv_top_title.setText("温馨提示");
        buer_txt_authentication_content = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_txt_authentication_content"));
        if (buer_txt_authentication_content != null) {
            buer_txt_authentication_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        buer_tv_tips_button = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_tips_button"));
        buer_iv_close_dia = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_iv_close_dia"));
        buer_iv_close_dia.setVisibility(View.INVISIBLE);
        btn_wait_autonym = view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_wait_autonym"));
        btn_autonym = view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_autonym"));
        btn_submit_logout = view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_submit_logout"));
        btn_submit_close_dialog = view.findViewById(RUtils.addRInfo(getActivity(), "id", "btn_submit_close_dialog"));
        // These tags are both the switch keys in onClick and the strings setButtonContent matches
        // against the server's button list, so all three places must use the same spelling.
        btn_wait_autonym.setTag("btn_wait_autonym");
        btn_autonym.setTag("btn_autonym");
        btn_submit_logout.setTag("btn_submit_logout");
        btn_submit_close_dialog.setTag("btn_submit_close_dialog");
        btn_wait_autonym.setOnClickListener(this);
        btn_autonym.setOnClickListener(this);
        btn_submit_logout.setOnClickListener(this);
        btn_submit_close_dialog.setOnClickListener(this);
        // show() always stores a HeartBeat under "heartBeat", and that HeartBeat has already
        // passed the info, button-count and message checks there.
        if(getArguments() !=null) {
            HeartBeat heartBeat = (HeartBeat) getArguments().getSerializable("heartBeat");
            setButtonContent(heartBeat.getInfo().getSm_buttons(),heartBeat.getInfo().getSm_message());
        } else { // shown by BeApi.authentication: verify now or later
            btn_autonym.setVisibility(View.VISIBLE);
            btn_wait_autonym.setVisibility(View.VISIBLE);
        }
    }

    private void reSetButton() {
        btn_wait_autonym.setVisibility(View.GONE);
        btn_autonym.setVisibility(View.GONE);
        btn_submit_logout.setVisibility(View.GONE);
        btn_submit_close_dialog.setVisibility(View.GONE);
    }

    public void setAuthenticationListener(AuthenticationDialog.AuthenticationListener authenticationListener) {
        this.authenticationListener = authenticationListener;
    }

    @Override
    public void onClick(View v) {
        // Every click is routed by the tag string set in initView, not by view identity.
        String tag  = (String)v.getTag();
        switch (tag){
            case "btn_wait_autonym":
                if (authenticationListener != null) authenticationListener.onFail();
                dismissAllowingStateLoss();
                break;
            case "btn_autonym":
                // A fresh AuthenticationDialog is built on each tap; in forced mode its bundle
                // carries logoutAfterClose=true and canClose=false for that dialog to act on.
                AuthenticationDialog dialog = new AuthenticationDialog();
                if(dialog.isAdded() && dialog.isVisible() && getFragmentManager().findFragmentByTag("authenticationDialog")!=null){
                    if(!isForce) {
                        dialog.disableLogoutOnClose();
                    }else{
                        dialog.enableLogoutOnClose();
                    }
                    dismissAllowingStateLoss();
                    return;
                }
                Bundle bundle = new Bundle();
                if(isForce){
                    bundle.putBoolean("logoutAfterClose",true);
                    bundle.putBoolean("canClose",false);
                }
                dialog.setArguments(bundle);
                // The notice's own listener is handed over so the verification result still
                // reaches the same caller after this notice is dismissed.
                dialog.setListener(authenticationListener);
                // The tag "authenticationDialog" is what the logout branch looks up to close this
                // dialog as well.
                dialog.show(getFragmentManager(),"authenticationDialog");
                dismissAllowingStateLoss();
                break;
            case "btn_submit_logout":
                // Logout reports result code 8 to the SDK callback and stores isautologin=false
                // before any dialog is closed.
                BeSdk.getInstance().onResult(8, "logout success");
                SPUtils.put(BaseInfo.gContext, "isautologin", false);
                if(authenticationListener!=null) {
                    authenticationListener.onFail();
                }
                dismissAllowingStateLoss();
                // Any open verification, account or user-center dialog is found by its tag and
                // closed, so no SDK panel stays on screen after logout.
                DialogFragment f = (DialogFragment) getFragmentManager().findFragmentByTag("authenticationDialog");
                if(f!=null){
                    f.dismissAllowingStateLoss();
                }
                FragmentManager fragmentManager = getFragmentManager();
                AccountDialog accountDialog = (AccountDialog) fragmentManager.findFragmentByTag("accountDialog");
                if (accountDialog != null) {
                    accountDialog.dismissAllowingStateLoss();
                }
                UserCenterDialog userCenterDialog = (UserCenterDialog) fragmentManager.findFragmentByTag("userCenterDialog");
                if (userCenterDialog != null) {
                    userCenterDialog.dismissAllowingStateLoss();
                }
                break;
            case "btn_submit_close_dialog":
                if (authenticationListener != null) authenticationListener.onFail();
                dismissAllowingStateLoss();
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the static flag here is what allows show() to present the next notice; a
        // dismiss that never reaches this method would block all later notices.
        isShowing = false;
        isForce = false;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Keep
    public static boolean openFCM(Activity context,String heartBeat){
        if(TextUtils.isEmpty(heartBeat)){
            return true;
        }
        try {
            HeartBeat heartBeat_ = JsonUtils.fromJson(heartBeat,HeartBeat.class);
            show(context,heartBeat_);
            // The result does not depend on whether show() actually displayed anything, only on
            // the parsed use_heart value.
            return heartBeat_.getInfo() != null ? heartBeat_.getInfo().getUse_heart() == 1 : true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * For callers that already hold parsed data; a null argument on either side returns without
     * showing anything.
     */
    public static <T extends BaseData,D extends AuthenMsg> void openFCM(Activity context,T t,D d){
        if(t==null || d ==null){
            return;
        }
        show(context,makeHeartBeat(t,d));
    }

    /**
     * ret and msg come from the response base and the pop flag, message and buttons from the
     * AuthenMsg; no use_heart value is copied.
     */
    private static <T extends BaseData,D extends AuthenMsg>HeartBeat makeHeartBeat(T t, D d){
        HeartBeat heartBeat = new HeartBeat();
        heartBeat.setRet(t.getRet());
        heartBeat.setMsg(t.getMsg());
        HeartBeat.InfoBean infoBean = new HeartBeat.InfoBean();
        infoBean.setIs_sm_pop(d.getIs_sm_pop());
        infoBean.setSm_message(d.getSm_message());
        infoBean.setSm_buttons(d.getSm_buttons());
        heartBeat.setInfo(infoBean);
        return heartBeat;
    }

    private static void show(Activity activity,HeartBeat heartBeat) {
        // All of these must hold to show: no notice up, a live activity, info present, ret of
        // 100002 or 1, is_sm_pop of 1, at least one button and a non-empty message. For example,
        // ret 1, is_sm_pop 1, buttons [btn_autonym] and message "x" shows the notice, while ret 0
        // with the same info shows nothing.
        if (!isShowing && heartBeat!=null && activity!=null && !activity.isFinishing() && heartBeat.getInfo()!= null) {
            if ((heartBeat.getRet() == 100002 || heartBeat.getRet()==1) && heartBeat.getInfo().getIs_sm_pop() == 1 && heartBeat.getInfo().getSm_buttons().size() >0 && !TextUtils.isEmpty(heartBeat.getInfo().getSm_message())) {
                // The flag is set before the commit, so a second call arriving before the fragment
                // attaches is already rejected.
                isShowing = true;
                final AuthenticationNoticeDialog dialog = new AuthenticationNoticeDialog();
               Log.i("新创建authenticationNoticeDialogn");
                Bundle bundle = new Bundle();
                bundle.putSerializable("heartBeat", heartBeat);
                dialog.setArguments(bundle);
                // Adding the fragment by tag with no container shows a DialogFragment as a dialog,
                // and commitAllowingStateLoss lets this run after the activity has saved its
                // state.
                activity.getFragmentManager().beginTransaction().add(dialog,"authenticationNoticeDialog").commitAllowingStateLoss();
                return;
            }
        }
    }



    private void setButtonContent(List<String> listButton,String content){
        // Example: [btn_autonym, btn_submit_logout] makes isForce true, while [btn_autonym,
        // btn_wait_autonym] makes it false. Unknown names are ignored, and an empty list leaves
        // isForce and every button's visibility untouched.
        if(listButton.size()>0) {
            if(!listButton.contains("btn_wait_autonym") && !listButton.contains("btn_submit_close_dialog")){
                isForce = true;
            }else{
                isForce = false;
            }
            for (String str : listButton) {
                if(str.equals("btn_wait_autonym")){
                    btn_wait_autonym.setVisibility(View.VISIBLE);
                }else if(str.equals("btn_autonym")){
                    btn_autonym.setVisibility(View.VISIBLE);
                }else if(str.equals("btn_submit_logout")){
                    btn_submit_logout.setVisibility(View.VISIBLE);
                }else if(str.equals("btn_submit_close_dialog")){
                    btn_submit_close_dialog.setVisibility(View.VISIBLE);
                }
            }
        }
        // An empty message keeps whatever text the layout already holds.
        if(!TextUtils.isEmpty(content)) {
            buer_txt_authentication_content.setText(content);
        }
    }

    private HeartBeat test(){
        HeartBeat heartBeat  = new HeartBeat();
        heartBeat.setRet(1);
        heartBeat.setMsg("測試非強制信息");
        HeartBeat.InfoBean infoBean = new HeartBeat.InfoBean();
        infoBean.setIs_sm_pop(1);
        List<String> str=new ArrayList<>();
        str.add("btn_wait_autonym");
        str.add("btn_submit_close_dialog");
        infoBean.setSm_buttons(str);
        infoBean.setSm_message("測試內容測試內容測試內容測試內容測試內容測試內容測試內容");
        heartBeat.setInfo(infoBean);
        heartBeat.setRet(1);
        return heartBeat;
    }
}
