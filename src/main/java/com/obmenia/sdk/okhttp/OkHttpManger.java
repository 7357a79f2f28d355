/*
 * Wraps one configured OkHttpClient, stored in a map under a string key, and sends form-encoded
 * requests through it. Callers take the shared instance, then either enqueue a POST or GET with a
 * Callback, such as the string callbacks, or run a blocking POST that returns the body text. Every
 * request copies the header set built lazily by getHeaders. Each send also rewrites the shared
 * HttpConstants.defaultMethod.
 */
package com.obmenia.sdk.okhttp;

import android.os.Build;
import android.webkit.WebSettings;

import com.obmenia.sdk.net.status.BaseInfo;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OkHttpManger {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile OkHttpManger instance; //声明成 volatile

    private String baseUrl = "";

    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private int writeTimeout = 10 * 1000;

    private RequestBody requestBody;

    /**
     * Clients keyed by name; only the standardClientKey entry is ever added, so any other key
     * makes clients.get return null.
     */
    private Map<String, OkHttpClient> clients = new HashMap<String, OkHttpClient>();


    /**
     * Built once on first use and then reused, so anything added to this builder changes the
     * headers of every later request.
     */
    private Headers.Builder headersBuilder;

    public Headers.Builder getHeaders() {
        if (headersBuilder != null) {
            return headersBuilder;
        }

        headersBuilder = new Headers.Builder()
                .add("Accept-Charset", HttpConstants.charset)
                .add("Accept-Encoding", HttpConstants.charset)
                .add("Accept", HttpConstants.charset)
                .add("Content-Type", HttpConstants.charset)
                .add("Cache-Control", "no-cache")
                .add("Pragma", "no-cache");

        // WebSettings.getDefaultUserAgent needs API 17 (JELLY_BEAN_MR1), so older devices get a
        // fixed string; both variants end with the same suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            headersBuilder.add("User-Agent", WebSettings.getDefaultUserAgent(BaseInfo.gContext) + "; JXTW");
        } else {
            headersBuilder.add("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17; JXTW");
        }
        return headersBuilder;
    }


    public static OkHttpManger getInstance() {
        if (instance == null) {
            synchronized (OkHttpManger.class) {
                if (instance == null)
                    instance = new OkHttpManger();
            }
        }
        return instance;
    }


    /**
     * Public, so callers can also build separate instances, each with its own client and
     * connection pool besides the singleton.
     */
    public OkHttpManger() {

        final SslHelper.SslConfig sslConfig = SslHelper.createSslConfig();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10, 10, TimeUnit.SECONDS)) //最多10个空闲的持久连接，每个连接空闲时间最大存活10秒
                .hostnameVerifier(SslHelper.createHostnameVerifier())
                .followRedirects(true);
        // When SSL setup failed, createSslConfig returned null and the client keeps OkHttp's
        // default TLS setup.
        if (null != sslConfig) {
            builder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
        }

        OkHttpClient standardClient = builder.build();

        // Allows up to 8 concurrent enqueued calls to one host, above OkHttp's default of 5.
        standardClient.dispatcher().setMaxRequestsPerHost(8);
        clients.put(HttpConstants.standardClientKey, standardClient);
    }


    /**
     * Sends asynchronously, so the callback runs on an OkHttp worker thread. A type equal to
     * HttpConstants.postType sends params as a form body. Any other value appends them as a query
     * string: url /p with params a=1 becomes /p?a=1.
     */
    public void postAsynBackString(String url, int type, String clientkey, String params, Callback callback) {


        Request.Builder requestBuilder = new Request.Builder().url(url);
        requestBuilder.headers(getHeaders().build());

        if (HttpConstants.postType == type) {

            HttpConstants.defaultMethod = "POST";
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params);
            if (requestBody != null) {
                requestBuilder.method("POST", requestBody);
            }

        } else {
            HttpConstants.defaultMethod = "GET";
            // params is appended as given, so it must already be URL-encoded; empty params still
            // leave a trailing '?'.
            requestBuilder.url(String.format("%s?%s", url, params));

        }



        // A clientkey missing from the map throws NullPointerException here, before anything is
        // sent.
        Call call = clients.get(clientkey).newCall(requestBuilder.build());
        call.enqueue(callback);

    }





    /**
     * Blocks the calling thread until the response arrives, so it cannot run on Android's main
     * thread. An IOException yields the empty string. The status code is not checked, so an error
     * body is returned just like a success.
     */
    public String postSynBackString(String url,String clientkey,  String params) {

        String result = "";

        Request.Builder requestBuilder = new Request.Builder().url(url);
        requestBuilder.headers(getHeaders().build());

        HttpConstants.defaultMethod = "POST";


        // The prepared builder, with the headers from getHeaders, is what is sent.
        Request request = requestBuilder.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), params)).build();
        if (requestBody != null) {
            requestBuilder.method(HttpConstants.defaultMethod, requestBody);
        }

        Call call = clients.get(clientkey).newCall(request);
        try {
            //同步请求
            Response response = call.execute();
            result = response.body().string();
        } catch (IOException e) {
        }

        return result;
    }

}
