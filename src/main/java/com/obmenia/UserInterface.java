/*
 * Contract for user plugins, type 1, which PluginLoader maps to com.obmenia.third.UserAdapter. It
 * covers login, logout, account center, extra data, gift codes and real-name registration.
 */
package com.obmenia;

public interface UserInterface extends Plugin {
    int PLUGIN_TYPE = 1;

    boolean showAccountCenter();

    void startGameCenter(String str);

    void login();

    void loginCustom(String type);

    void switchLogin();

    void logout();


    void exit();

    void submitExtraData(UserExtraData userExtraData);

    void queryAntiAddiction();

    void postGiftCode(String code);

    void realNameRegister();
}
