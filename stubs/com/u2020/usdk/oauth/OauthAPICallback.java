// Stand-in for the QQ/WeChat sign-in SDK: where OauthApi reports a sign-in.
package com.u2020.usdk.oauth;

import com.u2020.usdk.oauth.pojo.OauthResp;

public interface OauthAPICallback {
    void OnLoginNotify(OauthResp resp);

    void OnLoginFail(OauthResp resp);
}
