/*
 * Callbacks for init, login, logout, pay and exit results, plus an extension payload; onExitResult
 * carries a boolean next.
 */
package com.obmenia;

import com.obmenia.sdk.model.ExtensionBean;
import com.obmenia.sdk.model.SDKUser;

public interface SDKCallBack {
    void onInitResult(int code);

    void onLoginResult(SDKUser user);

    void onLogoutResult(int code);

    void onPayResult(int code);

    void onExitResult(boolean next);

    void onExtension(ExtensionBean extension);
}
