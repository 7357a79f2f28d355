package com.obmenia.demo.eventbus;

/**
 * code 1: login finished; code 2: phone login failed.
 */
public class LoginEvent {
    private int code;

    /**
     * SdkManager posts code 1 after each successful login.
     */
    public LoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
