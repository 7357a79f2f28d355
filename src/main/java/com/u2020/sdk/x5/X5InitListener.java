package com.u2020.sdk.x5;

/**
 * Result of X5Init.init: exactly one of onInitSuccess / onInitFail per init.
 */
public interface X5InitListener {
    void onInitStart();

    void onInitSuccess();

    /**
     * Not one of the two results that the exactly-one rule covers.
     */
    void onX5CoreInstalled();

    void onInitFail();
}
