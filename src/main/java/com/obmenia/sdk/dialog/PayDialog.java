/*
 * Shows the order confirmation dialog and drives one payment from pay-type choice to a reported
 * result. show() passes the platform and any discount as arguments, and initView() fills the order
 * views from the SDK pay params and registers with EventBus. A tap on a pay layout checks that the
 * wallet app is installed and asks the server which route to use. requestPay() then fetches pay
 * data and opens a web pay screen, hands off to a pay library, or shows a QR code and polls.
 * Outcomes from EventBus, onActivityResult or the poll are confirmed by a Payquery request and end
 * in BeSdk.onResult and dismiss().
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.PayParams;
import com.obmenia.connect.SdkManager;
import com.obmenia.demo.eventbus.PayResultEvent;
import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.AlipayManager;
import com.obmenia.sdk.activity.WebReActivity;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.PayDoPlatform;
import com.obmenia.sdk.model.PayOrderResult;
import com.obmenia.sdk.model.PayParamsResult;
import com.obmenia.sdk.model.PmdResult;
import com.obmenia.sdk.model.WebPayPayquery;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.http.PostFormBuilder;
import com.obmenia.sdk.net.image.ImageLoader;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.ClickFilter;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.Constants;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.ToastUtils;
import com.obmenia.sdk.widget.LoadingDialog;
import com.commom.paywftlibrary.WftPayManager;
import com.commom.paywftlibrary.bean.RequestParm;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment whose flow state lives in fields: payParams for the order, isQrPayMode and
 * isTimedOut for the QR path, and countDownTimer while a code is on screen.
 */
public class PayDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private LinearLayout wxPayLayout;
    private LinearLayout zfbPayLayout;

    private LinearLayout roleInfoLayout;//角色信息视图
    private LinearLayout priceLayout;
    private TextView priceView;
    private TextView gameHintView;
    private TextView serviceNameView;
    private TextView gameNameView;

    private LinearLayout scanLayout;//二维码支付视图
    private TextView scanHintView;

    /**
     * These banner views are filled by loadPmd().
     */
    private TextView notifyView;
    private LinearLayout notifyLayout;
    /**
     * Started only when the pmd request succeeds.
     */
    private AnimationDrawable notifyAnimation;
    private ImageView notifyImageView;
    private ImageView scanImageView;

    private LoadingDialog loadingDialog;
    /**
     * Holds a timer only while a QR code is shown. dismiss() cancels it and sets it back to null,
     * which stops further status polls.
     */
    CountDownTimer countDownTimer;

    /**
     * Order data read from SdkManager. The pay and query requests read the order id, price and
     * server id from it.
     */
    private PayParams payParams;
    private TextView priceDiscountView;

    private LinearLayout paySelectLayout;
    private LinearLayout paySelectContentLayout;
    // 二维码模式
    private boolean isQrPayMode;
    // 二维码支付是否超时
    private boolean isTimedOut;

    /**
     * Created at the end of initView and used only for the AliAppOfficial route.
     */
    private AlipayManager aliPayHelper;

    /**
     * Bundle key under which show() stores the discount bean and initView reads it back.
     */
    private static final String payOrderResultKey = "payorderresult";
    /**
     * ZFB and WX are the values onClick puts in BaseInfo.PayType. They pick the switch request,
     * the fallback route and the QR hint, and they are sent as paymentChannel in the retry params.
     */
    private final String aliPayType = "ZFB";
    private final String wxPayType = "WX";
    /**
     * The op names below are compared with the pay_do route the server returns, or with the
     * fallback chosen in startPay. Each one selects a branch in requestPay's onNext.
     */
    private final String iPayNowWxAppType = "iPayNowWxApp";
    private final String wftWxAppType = "wftWxApp";
    private final String zftWxAppType = "ZftWxApp";
    private final String iPayNowAliAppType = "iPayNowAliApp";
    private final String aliAppOfficialType = "AliAppOfficial";

    /**
     * w_htm and w_ym open WebReActivity. They are also the fallback routes for WX and ZFB when the
     * route request fails.
     */
    private final String webHtmType = "w_htm";
    private final String webYmType = "w_ym";
    private final String webXcxType = "w_xcx";

    /**
     * Android re-creates fragments through a public no-argument constructor, so all inputs travel
     * in the arguments Bundle instead.
     */
    public PayDialog() {
    }

    /**
     * Binds the layout, fills the order views and wires listeners. loadPmd() is called only after
     * the banner views and animation are bound, because its callbacks touch them.
     */
    @Override
    public void initView(View view) {
        // Reset each time a pay dialog is set up.
        Constants.ISPAYCALLBACK = false;
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back counts as a cancel: result 33 is reported, the dialog is dismissed, and
                // returning true consumes the key so the default cancel does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("onkeydown");
                    BeSdk.getInstance().onResult(33, "pay cancel");
                    PayDialog.this.dismiss();
                    return true;
                }
                // Menu is swallowed; any other key is left to the dialog's own handling.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });

        // Paired with the unregister in onDestroyView. While registered, onEventMainThread
        // receives PayResultEvent.
        EventBus.getDefault().register(this);

        // Only the close button, Back or a pay result closes the dialog.
        getDialog().setCanceledOnTouchOutside(false);

        loadPayParams();
        // The pay platform the server named (show): "2" pays by QR code.
        isQrPayMode = "2".equals(getArguments().getString("PLATFORM"));

        notifyLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_notify"));
        ((TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"))).setText("确认订单");
        notifyView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_notify"));

        scanLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_saoma"));

        paySelectLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_pay_select"));
        paySelectContentLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_pay_select_content"));

        scanHintView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_saoma"));
        notifyImageView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_pay_notify"));
        scanImageView = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_saoma"));
        notifyAnimation = (AnimationDrawable) getResources().getDrawable(RUtils.addRInfo("drawable", "buer_pay_notify_anim"));
        notifyImageView.setImageDrawable(notifyAnimation);

        // The notice banner is fetched only for a logged-in user who has both a username and a
        // session id.
        if (BeSdk.getInstance().getUser() != null
                && !TextUtils.isEmpty(BeSdk.getInstance().getUser().getUsername())
                && !TextUtils.isEmpty(BeSdk.getInstance().getUser().getSessionId())) {
            loadPmd();
        }

        closeButton = (ImageView) view.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
        closeButton.setOnClickListener(this);

        roleInfoLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_roleinfo"));
        priceLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_price"));

        serviceNameView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_service_name"));
        serviceNameView.setOnClickListener(this);
        gameNameView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_game_name"));
        priceView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_price"));

        gameHintView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_game_hint"));
        priceDiscountView = (TextView) view.findViewById(RUtils.addRInfo("id", "buer_tv_price_discount"));

        wxPayLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_wxpay"));
        wxPayLayout.setOnClickListener(this);
        zfbPayLayout = (LinearLayout) view.findViewById(RUtils.addRInfo("id", "buer_ll_zfbpay"));
        zfbPayLayout.setOnClickListener(this);

        payParams = SdkManager.getInstance().getPayParams();
        priceView.setText("金额：" + payParams.getPrice() + "元");
        serviceNameView.setText("【" + payParams.getServerName() + "】- ");
        gameHintView.setText(payParams.getProductDesc());
        gameNameView.setText(payParams.getRoleName());

        // The pay is reported only on the official channel and only when the manifest meta-data
        // BUER_JRTT_APPIID reads non-zero.
        if (SdkManager.isOfficialChannel() && CommonUtils
                .getIntFromMateData(getActivity(), "BUER_JRTT_APPIID") != 0) {
            LogReporter.getInstance().reportPay(payParams);
        }

        // A discount bean with has_discount == 1 shows its label and replaces the price text with
        // the after-discount amount. A null bean or any other value hides the label and keeps the
        // full price.
        if (priceDiscountView != null) {
            PayOrderResult.DiscountBean discount = (PayOrderResult.DiscountBean) getArguments().get(payOrderResultKey);
            if (discount != null && discount.getHas_discount() == 1) {
                priceDiscountView.setVisibility(View.VISIBLE);
                priceDiscountView.setText(discount.getDiscount_label());
                priceView.setText(discount.getAfter_discount_money());
            } else {
                priceDiscountView.setVisibility(View.GONE);
            }
        }

        // Reports the shown dialog with the order JSON from buildOrderJson and the tag "12",
        // passed as it stands.
        onInflateFinishReport(view, true, buildOrderJson(payParams.getOrderID()), "12");
        aliPayHelper = new AlipayManager(getActivity());
    }

    /**
     * Arguments carry the discount under payOrderResultKey and the platform under PLATFORM, and
     * initView reads both. A freshly built instance is not yet added, so the add branch is the one
     * taken. commitAllowingStateLoss lets the transaction go through even after the activity has
     * saved its state.
     */
    public static final PayDialog show(Activity activity, String platform, PayOrderResult.DiscountBean discount) {
        PayDialog dialogFragment = new PayDialog();
        String key = "payDialog";
        Bundle args = new Bundle();
        args.putSerializable(payOrderResultKey, discount);
        args.putString("PLATFORM", platform);
        dialogFragment.setArguments(args);
        FragmentManager manager = activity.getFragmentManager();
        if (!dialogFragment.isAdded() && !dialogFragment.isVisible() && !dialogFragment.isRemoving()) {
            manager.beginTransaction().add(dialogFragment, key).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(dialogFragment).commitAllowingStateLoss();
        }
        return dialogFragment;
    }

    /**
     * Takes the pay params current in SdkManager when the dialog is built.
     */
    private void loadPayParams() {
        payParams = SdkManager.getInstance().getPayParams();
    }

    /**
     * Fetches the notice banner with do=pmd. Neither callback changes the pay flow.
     */
    private void loadPmd() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("pmd")
                .build()
                .execute(new CallBackAdapter<PmdResult>(PmdResult.class) {
                    @Override
                    protected void onErrorAfterToast(int errorcode, String error, String method) {
                        // On error the whole banner layout is hidden, not just its text.
                        notifyLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    protected void onNext(PmdResult result) {
                        // The animation starts on any successful reply. An empty or missing title
                        // hides only the text, while a title makes the layout visible and shows
                        // it.
                        notifyAnimation.start();
                        if (result.getInfo() == null || TextUtils.isEmpty(result.getInfo().getTitle())) {
                            notifyView.setVisibility(View.INVISIBLE);
                        } else {
                            notifyLayout.setVisibility(View.VISIBLE);
                            notifyView.setText(result.getInfo().getTitle());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Set on every click, the close button included; dismiss() clears it again.
        Constants.TWPAYDIALOGSHOWING = true;
        // Closing reports result 33 after the dismiss, and no request is sent.
        if (v == closeButton) {
            dismiss();
            BeSdk.getInstance().onResult(33, "支付取消");
            return;
        } else if (v == wxPayLayout) {
            BaseInfo.PayType = wxPayType;
        } else if (v == zfbPayLayout) {
            BaseInfo.PayType = aliPayType;
        } else {
            // Only the two pay layouts start a payment.
            return;
        }

        // Logs the pay-type tap under tag "13" with the same order JSON.
        LogReporter.getInstance().reportEvent("13", buildOrderJson(payParams.getOrderID()));
        startPay();
    }

    /**
     * Builds the text {order_id:"ID"} and parses it. The order id is quoted, so it stays the
     * string it is: "A1", "007" and "123" alike. Returns null when the text does not parse, and
     * callers pass that null on as it is.
     */
    public JSONObject buildOrderJson(String orderId) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // JSONObject.quote escapes quotes and backslashes inside the id, so such ids still parse.
        sb.append("order_id" + ":" + JSONObject.quote(orderId));
        sb.append("}");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void startPay() {
        // A tap within 300 ms of the previous one is dropped, so a double tap does not start two
        // pay flows.
        if (ClickFilter.isWithinInterval(300L)) {
            Log.e("多次点击，返回...................");
            //防止多次点击
            return;
        }

        boolean isZFBInstalled = false;
        boolean isWXInstalled = false;

        // The wallet app is looked up by package name. A missing app, or an app list that cannot
        // be read, stops the flow with a toast before any request goes out.
        if (aliPayType.equals(BaseInfo.PayType)) {// 检查是否安装支付宝
            isZFBInstalled = CommonUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone");
            if (!isZFBInstalled) {
                ToastUtils.toastShow(getActivity(),  "请您安装支付宝,或允许读取应用列表权限");
                return;
            }
        }
        if (wxPayType.equals(BaseInfo.PayType)) {// 检查是否安装微信
            isWXInstalled = CommonUtils.isAppInstalled(getActivity(), "com.tencent.mm");
            if (!isWXInstalled) {
            	ToastUtils.toastShow(getActivity(),  "请您安装微信,或允许读取应用列表权限");
                return;
            }
        }

        PostFormBuilder builder = HttpUtils.getInstance()
                .postPayChange_URL();
        // Copies for the anonymous callback. Reaching this point means the check for the chosen
        // type passed, so the flag for that type is true.
        final boolean finalIsZFBInstalled = isZFBInstalled;
        final boolean finalIsWXInstalled = isWXInstalled;
        // The switch request asks the server which route to use: wx_switch for WX, ali_switch
        // otherwise. The reply's pay_do becomes the op for requestPay, and a progress dialog shows
        // while it runs.
        builder.addDo(wxPayType.equals(BaseInfo.PayType) ? "wx_switch" : "ali_switch")
                .addParams("urN", BeSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, true, "正在拉起支付")
                .build().execute(new CallBackAdapter<PayDoPlatform>(PayDoPlatform.class) {

            protected void onNext(PayDoPlatform t) {
                if (BaseInfo.PayType == aliPayType) {
                    if(finalIsZFBInstalled){
                        requestPay(t.getInfo().getPay_do());
                    }
                } else if (BaseInfo.PayType == wxPayType) {
                    if (finalIsWXInstalled) {
                        //判断是否安装了微信客户端

                        requestPay(t.getInfo().getPay_do());
                    }
                }
            }

            // If the route request fails, the web routes are used instead: w_htm for WX and w_ym
            // for ZFB.
            protected void onErrorAfterToast(int errorcode, String error, String method) {
                requestPay(BaseInfo.PayType.equals(wxPayType) ? webHtmType : webYmType);
            }
        });
    }

    /**
     * 请求支付参数并按支付类型拉起支付
     */
    private void requestPay(final String op) {
        // The request below sends the price as oiM through an int cast, so any fraction is cut
        // off: 6.9 goes out as 6. The user id, order id, server id and username come from BeSdk
        // and payParams.
        Log.e("BeSdk PAY : " + op);

        /**
         * 参数：
         * op         请求类型
         * oiM        支付总金额
         * uri        用户id
         * oi         订单号
         * server_id  服务器id
         * urN        用户名
         */
        HttpUtils.getInstance().postPay_URL()
                .addParams("op", op)
                .addParams("oiM", "" + (int) payParams.getPrice())
                .addParams("uri", BeSdk.getInstance().getUser().getUserID())
                .addParams("oi", payParams.getOrderID())
                .addParams("server_id", payParams.getServerId())
                .addParams("urN", BeSdk.getInstance().getUser().getUsername())
                .isShowprogressDia(mContext, false)
                .build()
                .execute(new CallBackAdapter<PayParamsResult>(PayParamsResult.class) {

                    // The reply can arrive after the dialog is detached. With no activity there is
                    // nothing to launch, so the reply is dropped.
                    protected void onNext(PayParamsResult resp) {
                        if (getActivity() == null) {
                            return;
                        }

                        // An empty op, for example an empty pay_do from the switch reply, cannot
                        // pick a route, so the user is asked to retry.
                        if (TextUtils.isEmpty(op)) {
                            ToastUtils.toastShow(mContext, "获取支付类型失败，请重试");
                            return;
                        }

                        // In QR mode every op leads to a code; otherwise op decides how the
                        // payment is launched.
                        if (isQrPayMode) {
                            // 生成二维码
                            showScanCode(resp);
                        } else {
                            // 直接打开支付
                            if (op.equals(webHtmType) || op.equals(webYmType)) {
                                // Request code 123 routes the return to onActivityResult, which
                                // queries the status when Constants.ISWEBPAY is set.
                                Intent intent = new Intent(mContext, WebReActivity.class);
                                intent.putExtra("pay_url", resp.getInfo().getMll());
                                intent.putExtra("now", "" + resp.getInfo().getNow());
                                intent.putExtra("sU", resp.getInfo().getsU());
                                startActivityForResult(intent, 123);
                            } else if (op.equals(wftWxAppType)) {
                                //威富通js微信支付
                                RequestMsg msg = new RequestMsg();
                                // The pay plugin takes the truncated int price, the token id and
                                // the order number from the reply.
                                msg.setMoney((int) payParams.getPrice());
                                msg.setTokenId(resp.getInfo().getToken_id());
                                msg.setOutTradeNo(resp.getInfo().getOi());
                                msg.setTradeType(MainApplication.PAY_WX_WAP);
                                PayPlugin.unifiedH5Pay(mContext, msg);
                            } else if (op.equals(iPayNowWxAppType) || op.equals(zftWxAppType)) {
                                //此类型不做处理
                            } else if (op.equals(aliAppOfficialType)) {
                                //支付宝app客户端支付
                                String order = resp.getInfo().getMll();
                                Log.e("order : " + order);
                                // Passes the order id together with the order string taken from
                                // mll.
                                aliPayHelper.pay(payParams.getOrderID(), order);
                            } else if (op.equals(webXcxType)) {
                                //小程序支持
                                try {
                                    // When the library class cannot be loaded, the catch below
                                    // only prints the trace and no result is reported.
                                    Class<?> wftPayClass = Class.forName("com.commom.paywftlibrary.WftPayManager");
                                    if (wftPayClass != null && getActivity() != null) {
                                        RequestParm param = new RequestParm();
                                        param.setAppId(resp.getInfo().getAppletAppId());
                                        param.setProgramId(resp.getInfo().getAppletId());
                                        param.setTokenId(resp.getInfo().getAppletTokenId());
                                        WftPayManager manager = new WftPayManager(getActivity());
                                        manager.payXcx(param);
                                    } else {
                                        Log.i("未注入xcx");
                                    }
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //默认支付
                                Intent intent = new Intent(mContext, WebReActivity.class);
                                // Any unknown op falls back to the same web pay screen as w_htm
                                // and w_ym.
                                intent.putExtra("pay_url", resp.getInfo().getMll());
                                intent.putExtra("now", "" + resp.getInfo().getNow());
                                intent.putExtra("sU", resp.getInfo().getsU());
                                startActivityForResult(intent, 123);
                            }
                        }
                    }

                    // A failed pay-data request ends the flow with result 11 and closes the
                    // dialog.
                    protected void onErrorAfterToast(int errorcode, String error, String method) {
                        notifyPayError(error);
                    }
                });
    }

    /**
     * 展示二维码
     *
     * @param resp
     */
    private void showScanCode(PayParamsResult resp) {
        String url = resp.getInfo().getMll();

        if (TextUtils.isEmpty(url)) {
            ToastUtils.toastShow(mContext, "网络异常，请重试");
        }

        // The QR image URL is URL_SM_PAY plus the URL-encoded mll, with trace and request ids
        // appended. The image is loaded straight from that URL.
        String finalUri = BaseService.URL_SM_PAY + URLEncoder.encode(resp.getInfo().getMll());
        finalUri = BaseService.addTraceId(finalUri);
        finalUri = BaseService.addRequestId(finalUri);

        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(finalUri,
                scanImageView, true);
        // Anything other than ZFB gets the WX hint.
        if (BaseInfo.PayType == aliPayType) {
            scanHintView.setText("使用支付宝扫一扫，快速支付");
        } else {
            scanHintView.setText("使用微信扫一扫，快速支付");
        }

        // Hides the order details and pay choices so that only the code and its hint remain.
        roleInfoLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);
        gameHintView.setVisibility(View.GONE);
        paySelectLayout.setVisibility(View.GONE);
        paySelectContentLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.VISIBLE);
        // Cleared before the timer starts, so request errors during polling stay silent until
        // onFinish sets it.
        isTimedOut = false;
        startCountDown();
    }

    /**
     * 启动120s倒计时，每隔5s查询一次结果
     */
    private void startCountDown() {
        // A 120 s window ticking every 5 s makes about 24 quiet queries. onFinish marks the
        // timeout and makes one last query, whose error, if any, closes the dialog.
        countDownTimer = new CountDownTimer(120000L, 5000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                queryPayStatus(false);
            }

            @Override
            public void onFinish() {
                isTimedOut = true;
                queryPayStatus(false);
            }
        };
        countDownTimer.start();
    }

    /**
     * 通知支付失败并关闭支付界面
     */
    private void notifyPayError(String error) {
        // Shared end point for request errors and failed status checks: result 11 with the error
        // text, then the dialog closes.
        BeSdk.getInstance().onResult(11, error);
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog that queryPayStatus left open.
        LoadingDialog.cancelDialogForLoading();
    }

    /**
     * EventBus delivers PayResultEvent here on the main thread, by this method name, while the
     * dialog is registered between initView and onDestroyView.
     */
    public void onEventMainThread(PayResultEvent payResultEvent) {
        Log.i("onEventMainThread - PayResultEvent=" + payResultEvent.getPayCode());
        // Code 11 is not taken as final. The order status is queried with a loading dialog, and
        // that query's result decides.
        if (payResultEvent.getPayCode() == 11) {
            // 支付可能失败了，需要进一步查询订单状态
            queryPayStatus(true);
        } else {
            // 如果支付成功，或者是确切的支付失败，关闭支付界面，返回结果
            BeSdk.getInstance().onResult(payResultEvent.getPayCode(), payResultEvent.getMsg());
            dismiss();
        }
    }

    /**
     * Confirms the order status with the server. showLoading is true for checks the user waits on,
     * the pay event and the return from the web screen, and false for QR polling.
     */
    private void queryPayStatus(boolean showLoading) {
        if (showLoading) {
            LoadingDialog.showDialogForLoading(mContext, "支付查询中", true);
        }

        // orderId and paramsJson are fixed before the delay for the retry task. paramsJson is the
        // pay params with paymentChannel set to the current PayType.
        final String orderId = payParams.getOrderID();
        Map<String, Object> map = new HashMap<>();
        map.put("paymentChannel", BaseInfo.PayType);
        final String paramsJson = payParams.toJson(map);

        // The query is sent 200 ms later through the main-thread handler.
        BeSdk.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing ISWEBPAY means a later onActivityResult does not query again unless the
                // flag is set anew.
                Constants.ISWEBPAY = false;
                HttpUtils
                        .getInstance()
                        .postPay_URL()
                        .addParams("op", "Payquery")
                        .addParams("oi", payParams.getOrderID())
                        .addParams("gmi", BaseInfo.gAppId)
                        .build()
                        .execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                            @Override
                            protected void onNext(WebPayPayquery t) {

                                // Paid only when info is present and its success field is "1".
                                // That reports result 10 and closes the dialog.
                                if (t.getInfo() != null && t.getInfo().getSuccess().equals("1")) {
                                    ToastUtils.toastShow(mContext, "支付成功");
                                    BeSdk.getInstance().onResult(10, "支付成功");
                                    dismiss();
                                } else {
                                    // In QR mode an unpaid reply is ignored and the next tick asks
                                    // again. Otherwise the failure is reported and a retry task is
                                    // added, keyed by the order id's hashCode and delayed 5000 ms.
                                    if (!isQrPayMode) {
                                        // 支付失败，调用渠道失败的方法，并加入补单任务
                                        notifyPayError("支付失败");
                                        SdkManager.getInstance().getWorker().addRetryTask(orderId.hashCode(), paramsJson, 5000L);
                                    }
                                }

                            }

                            // A request error closes the dialog outside QR mode, or in QR mode
                            // only once the window has run out. The retry task is added outside QR
                            // mode only.
                            protected void onErrorAfterToast(int errorcode, String error, String method) {
                                if (isTimedOut || !isQrPayMode) {
                                    notifyPayError(error);
                                }
                                if (!isQrPayMode) {
                                    SdkManager.getInstance().getWorker().addRetryTask(orderId.hashCode(), paramsJson, 5000L);
                                }
                            }
                        });
            }
        }, 200L);

    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss does not throw after state is saved, so late callbacks can
        // still close the dialog. Cancelling the timer stops QR polling once it is closed.
        super.dismissAllowingStateLoss();
        Constants.TWPAYDIALOGSHOWING = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_pay";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in initView, so no pay events reach a destroyed view.
        EventBus.getDefault().unregister(this);
        Constants.TWPAYDIALOGSHOWING = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, whatever its request code, leads to a status query with loading
        // while ISWEBPAY is set.
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult");
        if (Constants.ISWEBPAY) {
            queryPayStatus(true);
        }
    }

}
