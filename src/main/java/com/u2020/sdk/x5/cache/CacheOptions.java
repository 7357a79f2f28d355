/*
 * Immutable snapshot of a Builder's public fields, read by CacheInterceptor.init. The builder
 * defaults to the LOLLIPOP request variant, a gameCache folder in the app cache dir, a 100 MiB
 * cache, 20-second timeouts and assets turned off.
 */
package com.u2020.sdk.x5.cache;

import android.content.Context;

import java.io.File;

/**
 * Settings of CacheInterceptor; timeouts are in seconds.
 */
public class CacheOptions {
    private final Context context;
    private final CacheType cacheType;
    private final File cacheDir;
    private final long cacheSize;
    private final long connectTimeout;
    private final long readTimeout;
    private final boolean useAssets;

    /**
     * Copies the builder's fields at build time, so later changes to the builder don't reach
     * options that are already built.
     */
    private CacheOptions(Builder builder) {
        this.context = builder.context;
        this.cacheType = builder.cacheType;
        // getExternalFilesDir may be null, which leaves a relative path: use the cache dir then.
        this.cacheDir = builder.cacheDir != null && builder.cacheDir.isAbsolute()
                ? builder.cacheDir : new File(context.getCacheDir(), "gameCache");
        this.cacheSize = builder.cacheSize;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.useAssets = builder.useAssets;
    }

    public Context getContext() {
        return context;
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public boolean isUseAssets() {
        return useAssets;
    }

    public static class Builder {
        private final Context context;
        public CacheType cacheType = CacheType.LOLLIPOP;
        public File cacheDir;
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes; the L suffix keeps the product in long
         * arithmetic.
         */
        public long cacheSize = 100 * 1024L * 1024L;
        public long connectTimeout = 20;
        public long readTimeout = 20;
        public boolean useAssets = false;
        public String assetsDir = "static";

        public Builder(Context context) {
            this.context = context;
            // Set here rather than at the declaration because it needs the context; a caller who
            // replaces it with null or a relative path gets this same default back in
            // CacheOptions.
            this.cacheDir = new File(context.getCacheDir(), "gameCache");
        }

        public CacheOptions build() {
            return new CacheOptions(this);
        }
    }
}
