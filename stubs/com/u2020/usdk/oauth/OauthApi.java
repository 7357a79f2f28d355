// Stand-in for the QQ/WeChat sign-in SDK: opens no QQ or WeChat app; each login answers at once
// through the callback given to initialize, with a response built from the app id it was given.
package com.u2020.usdk.oauth;

import android.app.Activity;
import android.content.Intent;

import com.u2020.usdk.oauth.pojo.OauthResp;

public class OauthApi {
    private static final OauthApi INSTANCE = new OauthApi();
    private OauthAPICallback callback;

    public static void initialize(Activity activity, OauthAPICallback callback) {
        INSTANCE.callback = callback;
    }

    public static OauthApi getInstance() {
        return INSTANCE;
    }

    public void loginWithQQ(String qqAppId) {
        if (callback != null) {
            callback.OnLoginNotify(new OauthResp("qq_" + qqAppId, null, "qq_token_" + qqAppId, null, 258));
        }
    }

    public void loginWithWXByRespCode(String weChatAppId, String state) {
        if (callback != null) {
            callback.OnLoginNotify(new OauthResp("wx_" + weChatAppId, "wx_code_" + weChatAppId, null, null, 257));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
