/*
 * Server reply that adds one info object holding an int state to the BaseData fields.
 */
package com.obmenia.sdk.model;

public class AccountUpResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private int state;

        public int getState() {
            return state;
        }
    }
}
