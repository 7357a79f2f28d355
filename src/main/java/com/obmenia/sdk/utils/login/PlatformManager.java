package com.obmenia.sdk.utils.login;

/**
 * Login buttons' entry to QQ / WeChat sign-in; hands on to {@link com.obmenia.sdk.utils.oauth.PlatformManager}.
 */
public class PlatformManager {

    /**
     * Stateless and created eagerly. Every caller shares this one instance.
     */
    private static final PlatformManager INSTANCE = new PlatformManager();

    public static PlatformManager getInstance() {
        return INSTANCE;
    }

    /**
     * The app id is passed on unchanged; nothing here checks it for null or empty.
     */
    public void loginWithWechat(String weChatAppId) {
        com.obmenia.sdk.utils.oauth.PlatformManager.getInstance().loginWeChat(weChatAppId);
    }

    public void loginWithQQ(String qqAppId) {
        com.obmenia.sdk.utils.oauth.PlatformManager.getInstance().loginQQ(qqAppId);
    }
}
