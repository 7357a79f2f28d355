/*
 * Plain data for one gift entry, filled from JSON and exposed read-only; dates and texts stay as
 * raw strings and the counts (num, total, had) stay as ints, with no check here that they agree.
 */
package com.obmenia.sdk.model;

import java.io.Serializable;

/**
 * A gift bag (hd = its id); also posted on the event bus once claimed.
 */
public class GiftDatas implements Serializable {
    private int hd;
    private String name;
    private String content;
    private String usage;
    private String img;
    private String e_date;
    private int num;
    private int total;
    private int had;
    /**
     * Left null when the JSON carries no code, since nothing in this class fills it in.
     */
    private String code;

    public int getHd() {
        return hd;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getUsage() {
        return usage;
    }

    public String getImg() {
        return img;
    }

    public String getE_date() {
        return e_date;
    }

    public int getNum() {
        return num;
    }

    public int getTotal() {
        return total;
    }

    public int getHad() {
        return had;
    }

    public String getCode() {
        return code;
    }
}
