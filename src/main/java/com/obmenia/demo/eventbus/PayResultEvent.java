package com.obmenia.demo.eventbus;

/**
 * payCode 10: paid; 11: failed or not known yet; 33: cancelled.
 */
public class PayResultEvent {
    private int payCode;
    private String msg;

    /**
     * Same codes that SdkManager passes to SDKCallBack.onPayResult.
     */
    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getMsg() {
        return msg;
    }
}
