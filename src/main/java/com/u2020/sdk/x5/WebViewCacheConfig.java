/*
 * Builds the cache options for CacheInterceptor and loads the bundled static assets on a new
 * background thread, so init returns before either is ready. The cache type follows the SDK level,
 * and files go under gameCache in the app's external files directory. AssetsCache is pointed at
 * the same "static" assets directory that the options name.
 */
package com.u2020.sdk.x5;

import android.content.Context;
import android.os.Build;

import com.u2020.sdk.x5.cache.CacheInterceptor;
import com.u2020.sdk.x5.cache.CacheOptions;
import com.u2020.sdk.x5.cache.CacheType;
import com.u2020.sdk.x5.cache.utils.AssetsCache;
import com.u2020.sdk.x5.cache.utils.Logger;

import java.io.File;
import java.util.HashSet;

public class WebViewCacheConfig {
    /**
     * 1000 * 1024 * 1024 = 1,048,576,000. It is read when the thread runs, so any change must come
     * before init; values of 1024 or less leave the builder's own size.
     */
    public static long CACHE_SIZE = 1000 * 1024L * 1024L;
    public static void init(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheOptions.Builder builder = new CacheOptions.Builder(context);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    builder.cacheType = CacheType.PRE_LOLLIPOP;
                } else {
                    builder.cacheType = CacheType.LOLLIPOP;
                }
                builder.cacheDir = new File(context.getExternalFilesDir(null), "gameCache");
                if (CACHE_SIZE > 1024) {
                    builder.cacheSize = CACHE_SIZE;
                }
                builder.connectTimeout = 20;
                builder.readTimeout = 20;
                builder.useAssets = true;
                builder.assetsDir = "static";

                CacheInterceptor.getInstance().init(builder);
                AssetsCache assetsCache = AssetsCache.getInstance();
                assetsCache.context = context;
                assetsCache.files = new HashSet<>();

                assetsCache.dir = "static";
                assetsCache.loadDir("static");
                Logger.i("cache初始化完成");
            }
        }).start();
    }
}
