/*
 * Checks how the game WebView's client answers static-file requests. WebViewCacheConfig is set up
 * first and AssetsCache lists assets/static. A file found there is served from the app's assets
 * with a wildcard CORS header and never reaches the server. Other static files are fetched from
 * the test server once. Pages, and files the server lacks, return null so the WebView loads them
 * itself. With the network switched off, a second request for a cached file is answered without
 * reaching the server again.
 */
package com.u2020.sdk.x5.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmenia.AppTestBase;
import com.u2020.sdk.x5.H5X5CacheWebVew;
import com.u2020.sdk.x5.WebViewCacheConfig;
import com.u2020.sdk.x5.cache.utils.AssetsCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: the game WebView's static-file requests are answered from assets/static, else through the HTTP cache. */
public class CacheInterceptorTest extends AppTestBase {

    @Test
    public void staticFilesFromAssetsThenHttpCache() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        String base = server().baseUrl();
        WebViewCacheConfig.init(app); // as X5Init does
        // The asset list fills in off this thread, so the test waits until favicon.ico is listed
        // before making any request.
        waitFor("assets/static listed", () -> AssetsCache.getInstance().files != null
                && AssetsCache.getInstance().files.contains("favicon.ico"));
        // The X5 WebView falls back to the system one here; its client is the app's, wrapped by X5.
        WebView web = (WebView) new H5X5CacheWebVew(app).getView();
        WebViewClient client = shadowOf(web).getWebViewClient();

        WebResourceResponse icon = client.shouldInterceptRequest(web, get(base + "/favicon.ico"));
        assertArrayEquals(read(app.getAssets().open("static/favicon.ico")), read(icon.getData()));
        assertEquals("*", icon.getResponseHeaders().get("access-control-allow-origin"));
        // Zero hits on the server shows the icon bytes came from assets rather than the network.
        assertEquals(0, server().count("/favicon.ico"));

        byte[] png = read(client.shouldInterceptRequest(web, get(base + "/img/logo.png")).getData());
        // One hit: this first fetch of logo.png goes to the server and fills the HTTP cache.
        assertEquals(1, server().count("/img/logo.png"));
        // Pages, and files the server lacks, are left to the WebView.
        assertNull(client.shouldInterceptRequest(web, get(base + "/game/index.html")));
        assertNull(client.shouldInterceptRequest(web, get(base + "/js/none.js")));
        // Offline the interceptor forces the cache: the same file, with no second request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertArrayEquals(png, read(client.shouldInterceptRequest(web, get(base + "/img/logo.png")).getData()));
        // The count is still 1, so the bytes just read came from the cache.
        assertEquals(1, server().count("/img/logo.png"));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops on a read of 0 or -1 (end of stream); the stream is closed only after a full read.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static WebResourceRequest get(final String url) {
        // A plain sub-resource GET with no request headers, not for the main frame and not a
        // redirect.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
