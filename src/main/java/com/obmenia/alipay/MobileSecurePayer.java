/*
 * Starts an Alipay payment on a background thread and turns the SDK's result status into a call to
 * one of the three AlipayResultCallBack methods. pay stores the activity and callback in fields,
 * starts the thread and returns true at once. The outcome arrives later on that worker thread, not
 * on the caller's thread.
 */
package com.obmenia.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class MobileSecurePayer {
    static String TAG = "MobileSecurePayer";
    private Activity mActivity;
    private AlipayResultCallBack mAlipayResultCallBack;
    private PayTask alipay;
    /**
     * Summary built by the pay thread and passed as the callback's aliOrderId argument, e.g.
     * result "r", status "9000" and memo "m" give "r, resultStatus: 9000, memo: m".
     */
    private String resultInfo;//支付宝支付返回结果

    /**
     * @param strOrderInfo   交易参数
     * @param activity       商户app的当前页面
     * @param callBack       回调支付结果
     */
    public boolean pay(final String strOrderInfo, Activity activity, AlipayResultCallBack callBack) {
        mActivity = activity;
        alipay = new PayTask(mActivity);
        mAlipayResultCallBack = callBack;
        // payV2 waits until the payment flow ends, so it runs on this thread and not on the
        // caller's.
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayTask localPayTask = new PayTask(activity);
                    Map<String, String> map =
                            localPayTask.payV2(strOrderInfo, true);
                    ZFBPayResult ZFBPayResult = new ZFBPayResult(map);

                    String resultStatus = ZFBPayResult.getResultStatus();

                    resultInfo = ZFBPayResult.getResult() + ", " + "resultStatus: " + resultStatus + ", "
                            + "memo: " + ZFBPayResult.getMemo();
                    // The first callback argument carries a status code (10 success, 33 cancel, 11
                    // failure), not an order id.
                    if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                        if (mAlipayResultCallBack != null) {
                            mAlipayResultCallBack.paySuccess(10, resultInfo, "pay success");
                        }
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {//支付取消
                            if (mAlipayResultCallBack != null) {
                                mAlipayResultCallBack.payCancel(33, resultInfo, "pay cancel");
                            }
                        } else {//支付失败
                            if (mAlipayResultCallBack != null) {
                                mAlipayResultCallBack.payFail(11, resultInfo, "pay fail");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception is reported as a failure with code 11 and the exception
                    // message. resultInfo then still holds the previous call's summary, or null if
                    // there was none.
                    if (mAlipayResultCallBack != null) {
                        mAlipayResultCallBack.payFail(11, resultInfo, e.getMessage());
                    }
                }
            }
        });
        payThread.start();
        return true;
    }

}
