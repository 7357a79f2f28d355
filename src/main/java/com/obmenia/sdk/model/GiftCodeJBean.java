/*
 * Response model whose info carries a single code string, read through getCode.
 */
package com.obmenia.sdk.model;

public class GiftCodeJBean extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
