/*
 * Contact model: info holds five strings, each returned exactly as received, so the "0"-or-empty
 * check is left to every caller.
 */
package com.obmenia.sdk.model;

/**
 * Customer-service contacts; "0" or empty means the contact is absent.
 */
public class KfResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        /**
         * None of these getters turns "0" into null; a caller that only tests for null will treat
         * "0" as a real contact.
         */
        private String pyq_url;
        private String kfq;
        private String kfq_url;
        private String kft;
        private String contactURL;

        public String getPyq_url() {
            return pyq_url;
        }

        public String getKfq() {
            return kfq;
        }

        public String getKfq_url() {
            return kfq_url;
        }

        public String getKft() {
            return kft;
        }

        public String getContactURL() {
            return contactURL;
        }
    }
}
