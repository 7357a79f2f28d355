/*
 * Server reply that carries the logged-in SDKUser in info.
 */
package com.obmenia.sdk.model;

public class ExtLoginResult extends BaseData {
    private SDKUser info;

    public SDKUser getInfo() {
        return info;
    }
}
