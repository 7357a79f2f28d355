package com.obmenia.alipay;

/**
 * 支付宝结果回调
 */
public interface AlipayResultCallBack {
    /**
     * 回调支付成功
     */
    public void paySuccess(int orderId, String aliOrderId, String description);

    /**
     * 回调支付失败
     */
    public void payFail(int orderId, String aliOrderId, String description);

    /**
     * 支付取消
     */
    public void payCancel(int orderId, String aliOrderId, String description);
}
