package com.obmenia.sdk.model;

/**
 * A saved account (u = user name, p = password); also an element of the getuuid reply.
 */
public class LoginInfo {
    private String u;
    private String p;
    /**
     * is_yyb has no setter. Only the parser sets it; otherwise it is 0.
     */
    private int is_yyb;

    /**
     * The no-arg constructor plus setU/setP is how a saved account is built locally.
     */
    public LoginInfo() {
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public int getIs_yyb() {
        return is_yyb;
    }
}
