/*
 * Mutable user holder filled through setters; getSessionId returns the token field, so setToken
 * supplies the session that RequestCall sends as phpsessid when gSessionObj is null.
 */
package com.obmenia.sdk.model;

/**
 * The logged-in user handed to the game. The session id is the token set at login.
 */
public class SDKUser {
    private String userID;
    private String username;
    /**
     * fcm and bindPhone have setters but no getters, so once set they cannot be read back through
     * this class.
     */
    private int fcm;
    private int bindPhone;
    private String token;

    public SDKUser() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFcm(int fcm) {
        this.fcm = fcm;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return token;
    }
}
