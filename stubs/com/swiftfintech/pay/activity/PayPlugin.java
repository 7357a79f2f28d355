// Stand-in for the SwiftPass WeChat H5 pay SDK (billing): opens nothing and hands back nothing
// paid, so the order stays unpaid.
package com.swiftfintech.pay.activity;

import android.app.Activity;

import com.swiftfintech.pay.bean.RequestMsg;

public class PayPlugin {
    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
    }
}
