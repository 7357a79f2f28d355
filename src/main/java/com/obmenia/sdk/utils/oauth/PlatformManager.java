/*
 * A process-wide singleton that decides whether Tencent login is available and routes every login
 * action to OauthHelper. The constructor reads the WeChat and QQ app ids from manifest metadata.
 * configured becomes true only when both ids hold real values; otherwise every public method does
 * nothing, and tryAutoLogin returns false. tryAutoLogin reads the preference flags that
 * OauthHelper writes. It either shows the login-type chooser or repeats the last WeChat or QQ
 * login.
 */
package com.obmenia.sdk.utils.oauth;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.WeChatLoginInfo;
import com.obmenia.sdk.activity.ChooseLoginTypeActivity;
import com.obmenia.sdk.utils.CommonUtils;
import com.obmenia.sdk.utils.SPUtils;

public class PlatformManager {

    /**
     * Created eagerly when the class loads, so the constructor runs once and configured never
     * changes afterwards.
     */
    private static PlatformManager INSTANCE = new PlatformManager();
    private boolean autoLogin;
    private boolean configured;

    public static PlatformManager getInstance() {
        return INSTANCE;
    }

    public boolean isConfigured() {
        return configured;
    }

    private PlatformManager() {
        Application application = BeSdk.getInstance().getApplication();
        String weChatAppId = CommonUtils.getStringFromMateData(application, "BUER_WXAPPID");
        String qqAppId = CommonUtils.getStringFromMateData(application, "BUER_QQAPPID");

        // Empty values and the placeholders "1000", "null" and "0" count as unset. For example,
        // BUER_WXAPPID="0" leaves configured false even when the QQ id is valid.
        if (TextUtils.isEmpty(weChatAppId) || weChatAppId.equals("1000") || weChatAppId.equals("null") || weChatAppId.equals("0")) {
            return;
        }
        if (TextUtils.isEmpty(qqAppId) || qqAppId.equals("1000") || qqAppId.equals("null") || qqAppId.equals("0")) {
            return;
        }
        configured = true;
    }

    /**
     * Returns true whenever configured, even when nothing starts. For example, TENCENT_AUTO_LOGIN
     * true with both type flags false starts no login and still returns true.
     */
    public boolean tryAutoLogin(Activity activity) {
        if (!configured) {
            return false;
        }
        autoLogin = (Boolean) SPUtils.get(activity, "TENCENT_AUTO_LOGIN", false);
        if (!autoLogin) {
            FragmentManager fm = activity.getFragmentManager();
            ChooseLoginTypeActivity loginTypeDialog = new ChooseLoginTypeActivity();
            if (loginTypeDialog.isAdded() || loginTypeDialog.isVisible() || loginTypeDialog.isRemoving()) {
                fm.beginTransaction().show(loginTypeDialog).commitAllowingStateLoss();
            } else {
                // commitAllowingStateLoss lets the chooser be added even after the activity has
                // saved its state, at the cost of that change being lost on restore.
                fm.beginTransaction().add(loginTypeDialog, "logindialog").commitAllowingStateLoss();
            }
            return true;
        }

        boolean autoWX = (Boolean) SPUtils.get(activity, "TENCENT_AUTO_WX", false);
        boolean autoQQ = (Boolean) SPUtils.get(activity, "TENCENT_AUTO_QQ", false);
        // WeChat is checked first, so it wins when both flags are true.
        if (autoWX) {
            loginWeChat(CommonUtils.getStringFromMateData(activity, "BUER_WXAPPID"));
            return true;
        }

        if (autoQQ) {
            loginQQ(CommonUtils.getStringFromMateData(activity, "BUER_QQAPPID"));
        }
        return true;
    }

    /**
     * Resets the same three keys that OauthHelper clears on a failed login.
     */
    public void clearAutoLogin(Context ctx) {
        if (!configured) {
            return;
        }
        SPUtils.put(ctx, "TENCENT_AUTO_LOGIN", false);
        SPUtils.put(ctx, "TENCENT_AUTO_WX", false);
        SPUtils.put(ctx, "TENCENT_AUTO_QQ", false);
    }

    public void login(Activity activity, LoginCallback callback) {
        if (!configured) {
            return;
        }
        OauthHelper.login(activity, callback);
    }

    public void loginQQ(String qqAppId) {
        if (!configured) {
            return;
        }
        OauthHelper.loginQQ(qqAppId);
    }

    public void loginWeChat(String weChatAppId) {
        if (!configured) {
            return;
        }
        OauthHelper.loginWeChat(weChatAppId);
    }

    public void handleActivityResult(int requestCode,int resultCode, Intent data) {
        if (!configured) {
            return;
        }
        OauthHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both methods receive a WeChatLoginInfo built from the OauthResp, including on failure.
     */
    public interface LoginCallback {
        void onLoginSuccess(WeChatLoginInfo info);

        void onLoginFailure(WeChatLoginInfo info);
    }
}
