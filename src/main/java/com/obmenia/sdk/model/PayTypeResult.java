/*
 * Response model whose info carries a single platform string, returned unchanged by getPlatform.
 */
package com.obmenia.sdk.model;

public class PayTypeResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String platform;

        public String getPlatform() {
            return platform;
        }
    }
}
