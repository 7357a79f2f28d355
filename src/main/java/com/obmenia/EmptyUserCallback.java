/*
 * UserCallback whose two methods are empty, for callers that ignore user results.
 */
package com.obmenia;

import com.obmenia.sdk.model.SDKUser;

/**
 *  用户信息回调适配器
 */
public class EmptyUserCallback implements UserCallback {

    @Override
    public void onUserResult(SDKUser user, boolean success) {

    }

    @Override
    public void onError(int error_code, String desc) {

    }
}
