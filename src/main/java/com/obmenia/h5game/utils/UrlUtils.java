/*
 * Reads the base from the loaded SDK params, appends uid, uname and token as URL-encoded query
 * parameters, and falls back to about:blank, with an error log, when the setting is empty or there
 * is no user.
 */
package com.obmenia.h5game.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obmenia.BeSdk;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.SDKUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the game page URL: the setting BUER_GAME_URL (be_developer_config.properties) plus the
 * logged-in user's uid, uname and token.
 */
public final class UrlUtils {

    public static final String KEY_GAME_URL = "BUER_GAME_URL";

    private UrlUtils() {
    }

    public static String getUrl(Context context, SDKUser user) {
        String baseUrl = BeSdk.getInstance().getSDKParams() == null ? null
                : BeSdk.getInstance().getSDKParams().getString(KEY_GAME_URL);
        if (TextUtils.isEmpty(baseUrl) || user == null) {
            Log.e("game url: no " + KEY_GAME_URL + " in be_developer_config.properties or no user");
            return "about:blank";
        }
        StringBuilder sb = new StringBuilder(baseUrl.trim());
        // The join character follows the base: page?a=1 gets &uid=..., while page gets ?uid=...
        sb.append(baseUrl.contains("?") ? "&" : "?");
        sb.append("uid=").append(encode(user.getUserID()));
        sb.append("&uname=").append(encode(user.getUsername()));
        sb.append("&token=").append(encode(user.getSessionId()));
        return sb.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            // A null value becomes an empty parameter, for example token= when there is no session
            // id.
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only satisfies the checked
            // exception.
            return value;
        }
    }
}
