package com.u2020.sdk.x5.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.u2020.sdk.x5.cache.utils.AssetsCache;
import com.u2020.sdk.x5.cache.utils.Logger;
import com.u2020.sdk.x5.cache.utils.MimeTypeUtils;
import com.u2020.sdk.x5.cache.utils.NetworkUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Answers the game's static-file GET requests: from assets/static when the file is shipped there,
 * else through an HTTP cache in the cache dir (forced to the cache when offline). Anything else,
 * and every request before init, gets null, which lets the WebView load it itself.
 */
public class CacheInterceptor {
    private static volatile CacheInterceptor instance;

    /** Static files worth caching; pages (html) are left to the WebView so the entry stays fresh. */
    private static final Set<String> STATIC_EXTENSIONS = new HashSet<>(Arrays.asList(
            "js", "css", "json", "wasm", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "mp3", "ogg", "wav", "m4a", "ttf", "otf", "woff", "woff2", "atlas", "fnt", "bin", "plist", "skel"));

    /**
     * Assigned last in init. A thread that reads it non-null also sees context, cacheType and
     * useAssets.
     */
    private volatile OkHttpClient client;
    private Context context;
    private CacheType cacheType;
    private boolean useAssets;
    /** Headers the string variant sends, taken from the page loaded through loadUrl. */
    private volatile String referer;
    private volatile String origin;
    private volatile String userAgent;

    private CacheInterceptor() {
    }

    public static CacheInterceptor getInstance() {
        if (instance == null) {
            synchronized (CacheInterceptor.class) {
                if (instance == null) {
                    instance = new CacheInterceptor();
                }
            }
        }
        return instance;
    }

    public synchronized void init(CacheOptions.Builder builder) {
        // Only the first init counts; later builders are ignored, even with other settings.
        if (client != null) {
            return;
        }
        CacheOptions options = builder.build();
        context = options.getContext();
        cacheType = options.getCacheType();
        useAssets = options.isUseAssets();
        client = new OkHttpClient.Builder()
                .cache(new Cache(options.getCacheDir(), options.getCacheSize()))
                .connectTimeout(options.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(options.getReadTimeout(), TimeUnit.SECONDS)
                .build();
        Logger.i("CacheInterceptor init, cache dir " + options.getCacheDir());
    }

    /**
     * Before Lollipop: the URL alone, with the headers remembered by loadUrl.
     */
    public WebResourceResponse interceptRequest(String url) {
        // Before init cacheType is null, so both variants return null. After init only the
        // configured variant serves.
        if (cacheType != CacheType.PRE_LOLLIPOP) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        if (referer != null) {
            headers.put("Referer", referer);
        }
        if (origin != null) {
            headers.put("Origin", origin);
        }
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return intercept(url, headers);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (cacheType != CacheType.LOLLIPOP || request == null || request.getUrl() == null) {
            return null;
        }
        // Only subresource GETs are served. The main-frame page always loads through the WebView.
        if (!"GET".equalsIgnoreCase(request.getMethod()) || request.isForMainFrame()) {
            return null;
        }
        return intercept(request.getUrl().toString(), request.getRequestHeaders());
    }

    /**
     * Remembers the page and user agent for the string variant; javascript: and other non-http
     * URLs are ignored.
     */
    public void loadUrl(String url, String userAgent) {
        if (!isHttp(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // The full page URL, query included, is sent as Referer.
        this.referer = url;
        this.origin = uri.getScheme() + "://" + uri.getAuthority();
        this.userAgent = userAgent;
    }

    private static boolean isHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private WebResourceResponse intercept(String url, Map<String, String> headers) {
        OkHttpClient httpClient = client;
        // The extension is taken after dropping the query and fragment, so a/b.JS?v=2 counts as
        // js. URLs without an extension are passed through.
        if (httpClient == null || !isHttp(url) || !STATIC_EXTENSIONS.contains(MimeTypeUtils.getExtension(url))) {
            return null;
        }
        // Range requests are left to the WebView, because the assets path always answers with the
        // whole file as 200.
        if (headers != null && (headers.containsKey("Range") || headers.containsKey("range"))) {
            return null;
        }
        if (useAssets) {
            // A shipped file wins over both cache and network, and it is answered with no extra
            // headers.
            InputStream in = AssetsCache.getInstance().open(url);
            if (in != null) {
                Logger.i("from assets: " + url);
                return createResponse(url, 200, "OK", new HashMap<String, String>(), in);
            }
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // OkHttp sets and undoes its own compression; a forwarded one would leave the body
                // compressed.
                if (header.getKey() != null && header.getValue() != null
                        && !"Accept-Encoding".equalsIgnoreCase(header.getKey())) {
                    requestBuilder.header(header.getKey(), header.getValue());
                }
            }
        }
        // Offline, FORCE_CACHE answers only from the cache. A miss comes back as 504, which is
        // unsuccessful, so the WebView then tries itself.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            requestBuilder.cacheControl(CacheControl.FORCE_CACHE);
        }
        try {
            // Blocks the calling thread for up to the connect and read timeouts.
            Response response = httpClient.newCall(requestBuilder.build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                // Closed so the connection is released; the WebView then loads the URL itself.
                response.close();
                return null;
            }
            Map<String, String> responseHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> header : response.headers().toMultimap().entrySet()) {
                // Repeated headers are joined into one value per name. For example, two Set-Cookie
                // values a=1 and b=2 become "a=1, b=2".
                responseHeaders.put(header.getKey(), TextUtils.join(", ", header.getValue()));
            }
            Logger.i((response.cacheResponse() != null ? "from cache: " : "from network: ") + url);
            // The response is left open, because its body stream is what the WebView reads.
            return createResponse(url, response.code(), response.message(), responseHeaders, response.body().byteStream());
        } catch (Exception e) {
            // Any failure falls back to the WebView, whether a timeout, a refused connection or
            // cache I/O.
            Logger.e(e);
            return null;
        }
    }

    /**
     * The page's engine loads resources by XHR, so the answer carries open CORS headers.
     */
    private static WebResourceResponse createResponse(String url, int code, String reason,
                                                      Map<String, String> headers, InputStream data) {
        // The MIME type comes from the URL extension, not from the server's Content-Type. The
        // charset is UTF-8 for every type.
        WebResourceResponse response = new WebResourceResponse(MimeTypeUtils.getMimeType(url), "UTF-8", data);
        // Status and headers can only be set from Lollipop on. Earlier the answer has just type,
        // charset and body.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lower case, as OkHttp gives the server's names, so these replace the server's own.
            headers.put("access-control-allow-headers", "X-Requested-With");
            headers.put("access-control-allow-methods", "PUT,POST,GET,DELETE,OPTIONS");
            headers.put("access-control-allow-origin", "*");
            // The platform rejects an empty reason phrase, and OkHttp gives an empty message for
            // HTTP/2, so OK stands in.
            response.setStatusCodeAndReasonPhrase(code, reason == null || reason.isEmpty() ? "OK" : reason);
            response.setResponseHeaders(headers);
        }
        return response;
    }
}
