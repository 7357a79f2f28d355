// Stand-in for the SwiftPass WeChat H5 pay SDK (billing): the trade type name PayDialog sets.
package com.swiftfintech.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "wx_wap";
}
