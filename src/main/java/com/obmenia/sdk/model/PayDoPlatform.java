/*
 * Response model whose info carries a single pay_do string, returned unchanged by getPay_do.
 */
package com.obmenia.sdk.model;

public class PayDoPlatform extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String pay_do;

        public String getPay_do() {
            return pay_do;
        }
    }
}
