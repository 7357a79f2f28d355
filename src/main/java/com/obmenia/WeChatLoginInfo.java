/*
 * Immutable holder for WeChat login results: open id, access token, refresh token, response code
 * and login type. toJson writes all five as one flat JSON object.
 */
package com.obmenia;

public class WeChatLoginInfo {
    private String openId;

    private String accessToken;

    private String refreshToken;

    private String wxRespCode;

    private int loginType;

    /**
     * The short constructor leaves wxRespCode and refreshToken null.
     */
    public WeChatLoginInfo(String mOpenId, String mAccessToken, int mLoginType) {
        this.openId = mOpenId;
        this.accessToken = mAccessToken;
        this.loginType = mLoginType;
    }

    public WeChatLoginInfo(String mOpenId, String mWxRespCode, String mAccessToken, String mRefreshToken, int mLoginType) {
        this.openId = mOpenId;
        this.wxRespCode = mWxRespCode;
        this.accessToken = mAccessToken;
        this.refreshToken = mRefreshToken;
        this.loginType = mLoginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getWxRespCode() {
        return wxRespCode;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Every value is written in quotes, the int included, and a null field prints as the text
     * null. openId "o1" with loginType 2 gives ..."openId":"o1", "loginType":"2"}.
     */
    public String toJson() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(" \"accessToken\":\"").append(accessToken).append("\",");
        builder.append(" \"refreshToken\":\"").append(refreshToken).append("\",");
        builder.append(" \"wxRespCode\":\"").append(wxRespCode).append("\",");
        builder.append(" \"openId\":\"").append(openId).append("\",");
        builder.append(" \"loginType\":\"").append(loginType).append("\"}");
        return builder.toString();
    }
}
