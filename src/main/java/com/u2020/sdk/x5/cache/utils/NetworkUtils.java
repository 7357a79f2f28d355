/*
 * Wraps the SDK's network check so that a SecurityException reads as online, and CacheInterceptor
 * then goes to the network instead of forcing its cache.
 */
package com.u2020.sdk.x5.cache.utils;

import android.content.Context;

import com.obmenia.sdk.net.net.NetworkChecker;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            return NetworkChecker.isNetworkAvailable(context);
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state is unknown: assume online.
            return true;
        }
    }
}
