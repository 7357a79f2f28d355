/*
 * Takes a lower-case extension from a URL or path and maps it to a MIME type. It checks a small
 * table of web types before the platform's MimeTypeMap and falls back to application/octet-stream.
 */
package com.u2020.sdk.x5.cache.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME type from a URL's or path's extension; never null.
 */
public final class MimeTypeUtils {
    private static final String DEFAULT = "application/octet-stream";
    /** Web types the platform map may lack. */
    private static final Map<String, String> WEB_TYPES = new HashMap<>();

    static {
        WEB_TYPES.put("js", "application/javascript");
        WEB_TYPES.put("json", "application/json");
        WEB_TYPES.put("wasm", "application/wasm");
        WEB_TYPES.put("css", "text/css");
        WEB_TYPES.put("svg", "image/svg+xml");
    }

    private MimeTypeUtils() {
    }

    public static String getExtension(String urlOrPath) {
        if (urlOrPath == null) {
            return "";
        }
        String path = urlOrPath;
        // The fragment and query are cut off before the dot is searched for, so a.js?v=1.2 gives
        // js, not 2.
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int dot = path.lastIndexOf('.');
        // A dot that comes before the last slash belongs to a directory or host, so x.y/app gives
        // an empty extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getMimeType(String urlOrPath) {
        String ext = getExtension(urlOrPath);
        String type = WEB_TYPES.get(ext);
        // An empty extension skips the platform lookup and goes straight to the default.
        if (type == null && ext.length() > 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? DEFAULT : type;
    }
}
