// Stand-in for the mini-program pay library (billing): opens nothing and hands back nothing
// paid, so the order stays unpaid.
package com.commom.paywftlibrary;

import android.app.Activity;

import com.commom.paywftlibrary.bean.RequestParm;

public class WftPayManager {
    public WftPayManager(Activity activity) {
    }

    public void payXcx(RequestParm param) {
    }
}
