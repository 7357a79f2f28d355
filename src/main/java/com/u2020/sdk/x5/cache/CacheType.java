package com.u2020.sdk.x5.cache;

/**
 * Which intercept variant CacheInterceptor serves: the URL string one before Lollipop, the
 * request one from Lollipop.
 */
public enum CacheType {
    /**
     * Chosen on CacheOptions.Builder; the other variant always returns null.
     */
    PRE_LOLLIPOP,
    LOLLIPOP
}
