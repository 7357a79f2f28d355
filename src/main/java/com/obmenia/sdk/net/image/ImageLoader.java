/*
 * Loads bitmaps into ImageViews asynchronously. loadImage tags the view with its path, serves a
 * cache hit at once, and otherwise queues a decode task and submits one pool runnable that pulls
 * whichever task the order selects. Decoded bitmaps go into the shared LruCache from worker
 * threads and reach views only through the main-thread handler.
 */
package com.obmenia.sdk.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.obmenia.sdk.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews on a pool of threads, taking waiting tasks in FIFO or LIFO order,
 * with an in-memory LRU cache. A bitmap is set only if the view still shows the same path (its
 * tag), so a recycled view never gets a stale image.
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService pool;
    /**
     * Guarded by synchronizing on the list itself: loadImage adds on the caller's thread while
     * pool threads poll.
     */
    private final LinkedList<Runnable> tasks = new LinkedList<>();
    private final Type type;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * The first call fixes the thread count and order.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        // Later arguments are ignored: getInstance(3, FIFO) followed by getInstance(1, LIFO) still
        // gives the 3-thread FIFO loader.
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    private ImageLoader(int threadCount, Type type) {
        this.type = type;
        pool = Executors.newFixedThreadPool(threadCount);
        // An eighth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // The limit and sizeOf share the KB unit: a 256 MB heap gives 262144 / 8 = 32768 KB, and a
        // 1000x1000 ARGB_8888 bitmap of 4000000 bytes counts as 3906.
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * @param path      an http(s) url when isFromNet, otherwise a local file path
     */
    public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
        if (TextUtils.isEmpty(path) || imageView == null) {
            return;
        }
        // Tagging first means a newer load on the same view replaces the tag, so an older result
        // for that view is dropped when it arrives.
        imageView.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Each submission below polls exactly one task, not necessarily this one, so every queued
        // task still runs once.
        synchronized (tasks) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = isFromNet ? download(path) : BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        return;
                    }
                    cache.put(path, bitmap);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view may have been rebound to another path while decoding.
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (tasks) {
                    // LIFO serves the newest queued load first, FIFO the oldest.
                    task = type == Type.LIFO ? tasks.pollLast() : tasks.pollFirst();
                }
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    /**
     * Uses 10-second connect and read timeouts; any failure, an HTTP error status included, is
     * logged and gives null, and an opened connection is disconnected in finally.
     */
    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Log.e("image load failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
