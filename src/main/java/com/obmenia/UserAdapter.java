/*
 * Base class for user plugins: every UserInterface call except isSupportMethod does nothing, and
 * showAccountCenter returns false. Subclasses override only the calls they use and must implement
 * isSupportMethod.
 */
package com.obmenia;

/**
 *  用户相关接口适配器,SDK发布者可以根据需求,只需要处理用到的方法.
 */
public abstract class UserAdapter implements UserInterface {

    @Override
    public abstract boolean isSupportMethod(String method);

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void startGameCenter(String str) {

    }

    @Override
    public void login() {

    }

    @Override
    public void loginCustom(String type) {

    }

    @Override
    public void switchLogin() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void postGiftCode(String code) {

    }

    @Override
    public void realNameRegister() {

    }

}
