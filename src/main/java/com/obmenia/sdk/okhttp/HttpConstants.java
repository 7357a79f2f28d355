/*
 * Shared, mutable static settings for the HTTP layer: header values, content types, the client map
 * key, and the request-type codes OkHttpManger switches on.
 */
package com.obmenia.sdk.okhttp;

public class HttpConstants {
    public static String charset = "utf-8";

    public static String jsonContentType = "application/json";
    public static String textContentType = "text/plain";

    public static String defaultMethod = "POST";



    public static String standardClientKey = "standardClient";

    public static int postType = 1;
    public static int getType = 2;

}
