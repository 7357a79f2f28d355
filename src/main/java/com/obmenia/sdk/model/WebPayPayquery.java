/*
 * Response model whose info carries success as a string, not a boolean, so callers compare its
 * text.
 */
package com.obmenia.sdk.model;

public class WebPayPayquery extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String success;

        public String getSuccess() {
            return success;
        }
    }
}
