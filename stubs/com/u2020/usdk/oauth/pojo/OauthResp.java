// Stand-in for the QQ/WeChat sign-in SDK: the sign-in result handed to OauthAPICallback.
package com.u2020.usdk.oauth.pojo;

/**
 * Holds one sign-in result, fixed at construction and only read back through its getters.
 */
public class OauthResp {
    private final String openId;
    private final String wxRespCode;
    private final String accessToken;
    private final String refreshToken;
    private final int loginType;

    public OauthResp(String openId, String wxRespCode, String accessToken, String refreshToken, int loginType) {
        this.openId = openId;
        this.wxRespCode = wxRespCode;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.loginType = loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getWxRespCode() {
        return wxRespCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getLoginType() {
        return loginType;
    }
}
