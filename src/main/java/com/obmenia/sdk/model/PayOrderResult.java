package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * A created order; its discount is shown by PayDialog.
 */
public class PayOrderResult extends BaseData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        /**
         * DiscountBean is declared on PayOrderResult, not inside InfoBean. It is the only
         * Serializable part, so pass the discount on its own.
         */
        private DiscountBean discount;

        public DiscountBean getDiscount() {
            return discount;
        }
    }

    /**
     * Passed to PayDialog in a Bundle, so it is Serializable.
     */
    public static class DiscountBean implements Serializable {
        /**
         * has_discount is an int flag, and the money amount arrives as a string.
         */
        private int has_discount;
        private String discount_label;
        private String after_discount_money;

        public int getHas_discount() {
            return has_discount;
        }

        public String getDiscount_label() {
            return discount_label;
        }

        public String getAfter_discount_money() {
            return after_discount_money;
        }
    }
}
