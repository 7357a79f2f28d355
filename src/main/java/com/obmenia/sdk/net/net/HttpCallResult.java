package com.obmenia.sdk.net.net;

/**
 * Outcome of one HttpUtility call: the HTTP status (or 408/444 for a client-side failure) and the
 * body or error text.
 */
public class HttpCallResult {

    /**
     * Public and set directly. Until then, state is 0 and result null.
     */
    public int state;
    public String result;

    public HttpCallResult() {
    }
}
