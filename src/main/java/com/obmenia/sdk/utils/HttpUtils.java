/*
 * Lazily created singleton that hands out request builders, each preset with one endpoint URL read
 * from BaseService at call time. Every call returns a new builder, so callers add their parameters
 * without sharing state between requests.
 */
package com.obmenia.sdk.utils;

import com.obmenia.sdk.net.http.GetBuilder;
import com.obmenia.sdk.net.http.PostFormBuilder;
import com.obmenia.sdk.net.service.BaseService;

public class HttpUtils {

    public static HttpUtils mInstance;

    public static HttpUtils getInstance() {
        // Double-checked locking: the lock is taken only while mInstance is still null, and the
        // inner check stops two racing threads from both constructing one.
        if (mInstance == null) {
            synchronized (HttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new HttpUtils();
                }
            }
        }
        return mInstance;
    }

    public PostFormBuilder post() {
        return new PostFormBuilder();
    }


    public PostFormBuilder postBASE_URL() {
        return new PostFormBuilder(BaseService.getURL_ADDRESSES());
    }

    public PostFormBuilder postTTREPORT_SUC() {
        return new PostFormBuilder(BaseService.getURL_TTREPORT_SUC());
    }

    public PostFormBuilder postLOGIN_URL() {
        return new PostFormBuilder(BaseService.getURL_LOGIN());
    }

    public PostFormBuilder postREPORT_URL() {
        return new PostFormBuilder(BaseService.getURL_REPORT());
    }

    /**
     * getJH_URL and postJH_URL target the same BaseService URL, one as a GET and one as a form
     * POST.
     */
    public GetBuilder getJH_URL() {
        return new GetBuilder(BaseService.getURL_TJ());
    }

    public PostFormBuilder postTHIRD_LOGIN_URL() {
        return new PostFormBuilder(BaseService.getTHIRD_LOGIN());
    }

    public PostFormBuilder postJH_URL() {
        return new PostFormBuilder(BaseService.getURL_TJ());
    }

    public PostFormBuilder postPay_URL() {
        return new PostFormBuilder(BaseService.getURL_PAY());
    }

    public PostFormBuilder postPayChange_URL() {
        return new PostFormBuilder(BaseService.getURL_PAY_CHANGE());
    }
}
