// Stand-in for the Alipay SDK's PayTask (billing). Nothing is paid here: payV2 answers "6001"
// (not paid, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo; Alipay's payV2 pays the order it is given.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "no Alipay client in this build");
        return result;
    }
}
