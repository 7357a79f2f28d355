/*
 * Response model whose data holds internal_imeis, a list of strings returned as received through
 * getInternal_imeis.
 */
package com.obmenia.sdk.model;

import java.util.List;

public class LoginIntConfig extends BaseData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<String> internal_imeis;

        public List<String> getInternal_imeis() {
            return internal_imeis;
        }
    }
}
