/*
 * Starts an Alipay payment through MobileSecurePayer on the Activity held as context, and reports
 * every outcome as a PayResultEvent on the default EventBus instead of returning it, so callers
 * must subscribe to learn the result. The orderId passed to pay only labels failure messages. The
 * orderId field, with its getter and setter, is separate, and pay never reads it.
 */
package com.obmenia.sdk;

import android.app.Activity;
import android.content.Context;

import com.obmenia.alipay.AlipayResultCallBack;
import com.obmenia.alipay.MobileSecurePayer;
import com.obmenia.demo.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;

public class AlipayManager {
    private static final String TAG = "TwControlAllPay";

    /**
     * Static, so one lock is shared by every AlipayManager and only one thread at a time can be
     * starting a payment.
     */
    private static final Object lock = new Object();

    private String orderId = null;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    private Context context;

    /**
     * The context must be an Activity, because pay casts it. Any other Context throws
     * ClassCastException inside pay's try block, which ends up as a code 11 failure event.
     */
    public AlipayManager(Context context) {
        this.context = context;
    }

    public void pay(final String orderId, String pay_info) {
        synchronized (lock) {
            try {
                MobileSecurePayer msp = new MobileSecurePayer();

                msp.pay(pay_info, ((Activity) context), new AlipayResultCallBack() {

                    @Override
                    public void paySuccess(int code, String resultInfo, String description) {
                        EventBus.getDefault().post(new PayResultEvent(10,"pay success" ));
                    }

                    /**
                     * 接口返回支付取消
                     */
                    @Override
                    public void payCancel(int code, String resultInfo, String description) {
                        EventBus.getDefault().post(new PayResultEvent(33,"pay cancel" ));
                    }

                    /**
                     * 接口返回支付错误
                     */
                    @Override
                    public void payFail(int code, String resultInfo, String errorInfo) {
                        // The failure event carries code 11 plus the order id, the error info and
                        // the raw result string. The code passed in by the payer is not forwarded.
                        EventBus.getDefault().post(new PayResultEvent(11,"orderId "+orderId+"," + errorInfo+", result:"+resultInfo ));
                    }
                });
            } catch (Exception e) {
                // An exception thrown while starting the payment also posts code 11. Subscribers
                // therefore see the same code for a thrown error as for a failure reported by the
                // payer.
                e.printStackTrace();
                EventBus.getDefault().post(new PayResultEvent(11, "orderId " + orderId + "," + e.getMessage()));
            }
        }
    }

}
