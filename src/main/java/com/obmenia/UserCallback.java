/*
 * Delivers either a user with a success flag, or an error code with a description.
 */
package com.obmenia;

import com.obmenia.sdk.model.SDKUser;

/**
 * 用户信息回调
 */
public interface UserCallback {

    void onUserResult(SDKUser user, boolean success);

    void onError(int error_code, String desc);
}
