/*
 * Connects the app to the OauthApi library for QQ and WeChat sign-in. login initializes OauthApi
 * with a listener; that listener turns every OauthResp, success or failure, into a
 * WeChatLoginInfo, stores the auto-login flags through SPUtils, and passes the result on to the
 * caller's LoginCallback. loginQQ, loginWeChat and handleActivityResult reach the same API through
 * OauthApi.getInstance(). All four methods are static synchronized, so they hold the class lock
 * and never overlap.
 */
package com.obmenia.sdk.utils.oauth;

import android.app.Activity;
import android.content.Intent;

import com.obmenia.WeChatLoginInfo;
import com.obmenia.sdk.utils.SPUtils;
import com.u2020.usdk.oauth.OauthAPICallback;
import com.u2020.usdk.oauth.OauthApi;
import com.u2020.usdk.oauth.pojo.OauthResp;

public class OauthHelper {

    public static synchronized void login(final Activity activity, final PlatformManager.LoginCallback callback) {
        OauthApi.initialize(activity, new OauthAPICallback() {
            @Override
            public void OnLoginNotify(OauthResp oauthResp) {
                WeChatLoginInfo info = new WeChatLoginInfo(oauthResp.getOpenId(),
                        oauthResp.getWxRespCode(),
                        oauthResp.getAccessToken(),
                        oauthResp.getRefreshToken(),
                        oauthResp.getLoginType());
                // These flags are what PlatformManager.tryAutoLogin reads on the next launch to
                // repeat the last successful login.
                SPUtils.put(activity, "TENCENT_AUTO_LOGIN", true);
                // 257: WeChat login, 258: QQ login
                if (oauthResp.getLoginType() == 257) {
                    // Only the flag for the matching type is set and the other keeps its earlier
                    // value. So a QQ login after a WeChat login leaves both flags true, and
                    // tryAutoLogin then picks WeChat.
                    SPUtils.put(activity, "TENCENT_AUTO_WX", true);
                } else if (oauthResp.getLoginType() == 258) {
                    SPUtils.put(activity, "TENCENT_AUTO_QQ", true);
                }
                callback.onLoginSuccess(info);
            }

            @Override
            public void OnLoginFail(OauthResp oauthResp) {
                WeChatLoginInfo info = new WeChatLoginInfo(oauthResp.getOpenId(),
                        oauthResp.getWxRespCode(),
                        oauthResp.getAccessToken(),
                        oauthResp.getRefreshToken(),
                        oauthResp.getLoginType());
                // A failure clears all three flags, so the next tryAutoLogin shows the login-type
                // chooser instead of retrying.
                SPUtils.put(activity, "TENCENT_AUTO_LOGIN", false);
                SPUtils.put(activity, "TENCENT_AUTO_WX", false);
                SPUtils.put(activity, "TENCENT_AUTO_QQ", false);
                callback.onLoginFailure(info);
            }
        });
    }

    public static synchronized void loginQQ(String qqAppId) {
        OauthApi.getInstance().loginWithQQ(qqAppId);
    }

    public static synchronized void loginWeChat(String weChatAppId) {
        OauthApi.getInstance().loginWithWXByRespCode(weChatAppId, null);
    }

    /**
     * Hosts must forward their onActivityResult here so the OAuth library receives the login
     * result.
     */
    public static synchronized void handleActivityResult(int requestCode, int resultCode, Intent data) {
        OauthApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
