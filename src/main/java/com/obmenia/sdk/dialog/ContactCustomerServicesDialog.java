/*
 * Shows the ways to reach customer service: a phone entry, two link entries held by qqView and
 * qqGroupView, and an online page. On creation it fetches the contact details from the server's
 * "kf" action and keeps the result in serviceInfo. It then fades out and removes each entry whose
 * value is empty or "0". Clicks read serviceInfo, so a click before the response arrives shows an
 * error toast instead of acting. The red dot on the online entry follows the "isRedPoint" argument
 * and is cleared, with a RedDotEvent, when that entry is opened.
 */
package com.obmenia.sdk.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmenia.demo.eventbus.RedDotEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.anim.SimpleAnimatorListener;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.KfResult;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 联系客服界面
 */
public class ContactCustomerServicesDialog extends BaseDialogFragment implements View.OnClickListener {

    private RelativeLayout onlineLayout;
    private TextView callPhoneView;
    private TextView qqView;
    private TextView wechatText;
    private ImageView closeIcon;                      //关闭按钮
    private TextView qqGroupView;
    private ImageView redDotIcon;
    /**
     * This is null until the "kf" request succeeds, and each click handler that reads it checks it
     * first.
     */
    private KfResult serviceInfo;


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initView(View view) {
        TextView titleView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
        titleView.setText("联系客服");
        closeIcon = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeIcon.setOnClickListener(this);

        callPhoneView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_call_phone"));
        callPhoneView.setOnClickListener(this);
        qqView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_add_qq"));
        qqView.setOnClickListener(this);
        onlineLayout = (RelativeLayout) view.findViewById(RUtils.addRInfo("id", "buer_rl_contact_online"));
        onlineLayout.setOnClickListener(this);

        redDotIcon = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_contact_online_reddot"));
        qqGroupView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_add_qq_group"));
        qqGroupView.setOnClickListener(this);
        onInflateFinishReport(view, "540");

        // The request starts after all views are bound, because applyServiceInfo changes those
        // views when the response arrives.
        loadServiceInfo();

    }

    /**
     * The request shows a progress dialog. Both the error and the success callbacks close it
     * through LoadingDialog, so it also closes on failure.
     */
    private void loadServiceInfo() {
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("kf")
                .isShowprogressDia(mContext, true, "正在请求数据")
                .build()
                .execute(new CallBackAdapter<KfResult>(KfResult.class) {
                    @Override
                    protected void onErrorAfterToast(int code, String msg, String result) {
                        LoadingDialog.cancelDialogForLoading();
                    }

                    @Override
                    protected void onNext(KfResult result) {
                        LoadingDialog.cancelDialogForLoading();
                        applyServiceInfo(result);
                    }
                });
    }

    /**
     * Each channel follows one rule. An empty value or the string "0" means the channel is not
     * offered: the entry is disabled at once so it takes no clicks, faded from alpha 1 to 0 over
     * 300 ms, and set to GONE when the fade ends. Any other value makes the entry VISIBLE.
     */
    private void applyServiceInfo(KfResult result) {
        this.serviceInfo = result;
        if (TextUtils.isEmpty(result.getInfo().getPyq_url()) || result.getInfo().getPyq_url().equals("0")) {
            //没有qq群
            qqGroupView.setEnabled(false);
            final ObjectAnimator ca = ObjectAnimator.ofFloat(qqGroupView, "alpha", 1f, 0f).setDuration(300);
            ca.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    qqGroupView.setVisibility(View.GONE);
                    ca.removeListener(this);
                }
            });
            ca.start();
        } else {
            qqGroupView.setVisibility(View.VISIBLE);
        }


        // Visibility here depends on getKfq, while the click opens getKfq_url. That URL is checked
        // separately at click time and shows the error toast when it is empty.
        if (TextUtils.isEmpty(result.getInfo().getKfq()) || result.getInfo().getKfq().equals("0")) {
            //没有qq
            qqView.setEnabled(false);
            ObjectAnimator.ofFloat(qqView, "alpha", 1f, 0f).setDuration(300).start();
            final ObjectAnimator ca = ObjectAnimator.ofFloat(qqView, "alpha", 1f, 0f).setDuration(300);
            ca.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    qqView.setVisibility(View.GONE);
                    ca.removeListener(this);
                }
            });
            ca.start();
        } else {
            qqView.setVisibility(View.VISIBLE);
        }


        if (TextUtils.isEmpty(result.getInfo().getKft()) || result.getInfo().getKft().equals("0")) {
            //没有电话
            callPhoneView.setEnabled(false);
            final ObjectAnimator ca = ObjectAnimator.ofFloat(callPhoneView, "alpha", 1f, 0f).setDuration(300);
            ca.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    callPhoneView.setVisibility(View.GONE);
                    ca.removeListener(this);
                }
            });
            ca.start();
        } else {
            callPhoneView.setVisibility(View.VISIBLE);
        }

        // When online service is absent, the red dot is hidden only if an argument bundle exists
        // with isRedPoint false. When it is present, the dot is shown only if isRedPoint is true.
        // Without arguments, the dot keeps its layout visibility in both cases.
        if (TextUtils.isEmpty(result.getInfo().getContactURL()) || result.getInfo().getContactURL().equals("0")) {
            //没有在线客服
            onlineLayout.setEnabled(false);
            final ObjectAnimator ca = ObjectAnimator.ofFloat(onlineLayout, "alpha", 1f, 0f).setDuration(300);
            ca.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onlineLayout.setVisibility(View.GONE);
                    ca.removeListener(this);
                }
            });
            ca.start();
            Bundle bundle = getArguments();
            if (bundle != null && !bundle.getBoolean("isRedPoint")) {
                redDotIcon.setVisibility(View.GONE);
            }
        } else {
            onlineLayout.setVisibility(View.VISIBLE);
            Bundle bundle = getArguments();
            if (bundle != null && bundle.getBoolean("isRedPoint")) {
                redDotIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch reports its own event code before checking serviceInfo, so a click is
        // counted even when the data is missing.
        if (v == callPhoneView) {
            //拨打电话
            LogReporter.getInstance().report("550");
            try {
                if (serviceInfo == null || serviceInfo.getInfo() == null || TextUtils.isEmpty(serviceInfo.getInfo().getKft())) {
                    ToastUtils.toastShow(mContext, "数据异常");
                    return;
                }
                // The number is placed after "tel:" and handed to ACTION_DIAL, which opens a
                // dialer with the number filled in rather than placing the call. NEW_TASK starts
                // that activity in a new task.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceInfo.getInfo().getKft()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // This query runs after startActivity. On a device with no dialer, startActivity
                // throws first and control lands in the catch with the no-phone toast. "560" is
                // reported only when at least one handler is found.
                List<ResolveInfo> info = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if (info != null && info.size() > 0) {
                    LogReporter.getInstance().report("560");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Intent.ACTION_DIAL:  " + e.getMessage().toString());
                ToastUtils.toastShow(mContext, "该设备暂不支持电话功能");
            }
        } else if (v == qqView) {
            //添加QQ
            LogReporter.getInstance().report("570");
            try {
                // This branch needs getKfq_url and opens it with ACTION_VIEW. If no app handles
                // it, startActivity throws and the catch shows the not-installed toast.
                if (serviceInfo == null || serviceInfo.getInfo() == null || TextUtils.isEmpty(serviceInfo.getInfo().getKfq_url())) {
                    ToastUtils.toastShow(mContext, "数据异常");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceInfo.getInfo().getKfq_url()));
                startActivity(intent);
                List<ResolveInfo> info = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if (info != null && info.size() > 0) {
                    LogReporter.getInstance().report("580");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
            }
        } else if (v == onlineLayout) {
            //联系客服
            LogReporter.getInstance().report("610");
            if (serviceInfo == null || serviceInfo.getInfo() == null || TextUtils.isEmpty(serviceInfo.getInfo().getContactURL())) {
                ToastUtils.toastShow(mContext, "数据异常");
            } else {
                // The dot is hidden here and a RedDotEvent(false) is posted so other subscribers
                // can clear theirs. The web page receives the contact URL plus an "action" extra
                // of "620".
                redDotIcon.setVisibility(View.GONE);
                EventBus.getDefault().post(new RedDotEvent(false));
                mContext.startActivity(new Intent(mContext, CommonWebActivity.class)
                        .putExtra("url", serviceInfo.getInfo().getContactURL())
                        .putExtra("action", "620"));
            }
        } else if (v == qqGroupView) {
            LogReporter.getInstance().report("590");
            openQqGroup();
        } else if (closeIcon == v) {
            dismiss();
        }
    }

    /**
     * Only serviceInfo and its info are checked here. The intent carries the group link as data
     * with no action set, and any exception from startActivity becomes the not-installed toast.
     */
    private void openQqGroup() {
        if (serviceInfo != null && serviceInfo.getInfo() != null) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(serviceInfo.getInfo().getPyq_url()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.toastShow(mContext, "未安装手Q或安装的版本不支持");
            }
        } else {
            ToastUtils.toastShow(mContext, "数据异常");
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_contact_customer";
    }
}
