package com.obmenia.sdk.net.http;

import com.obmenia.sdk.okhttp.HttpConstants;

/**
 * Same as PostFormBuilder, but the request is sent as a GET with the params in the query string.
 */
public class GetBuilder extends PostFormBuilder {

    public GetBuilder(String url) {
        super(url);
        // Only the type differs. Params, dialog and common fields work as for a POST.
        type = HttpConstants.getType;
    }
}
