package com.u2020.sdk.x5.cache.utils;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Files shipped under assets/&lt;dir&gt; (dir "static"), looked up by URL path: the file for
 * http://host/a/b.js is assets/static/a/b.js.
 */
public class AssetsCache {
    private static volatile AssetsCache instance;

    /**
     * Set from outside. open returns null until files, context and dir are all set.
     */
    public Context context;
    /** Paths relative to dir; replaced as a whole by loadDir, so readers never see it half filled. */
    public volatile Set<String> files;
    public String dir;

    private AssetsCache() {
    }

    public static AssetsCache getInstance() {
        if (instance == null) {
            synchronized (AssetsCache.class) {
                if (instance == null) {
                    instance = new AssetsCache();
                }
            }
        }
        return instance;
    }

    /**
     * Lists every file under assets/dir; an absent dir gives an empty list.
     */
    public void loadDir(String dir) {
        // The set is filled completely before it is published through files.
        Set<String> found = new HashSet<>();
        // The root's relative path is empty, so entries never start with a slash, as in "a/b.js".
        // The argument only chooses what is listed; open reads the field dir.
        list(dir, "", found);
        files = found;
        Logger.i("assets cache: " + found.size() + " files in " + dir);
    }

    /**
     * A path that lists nothing is a file (or, at the root, an absent dir).
     */
    private void list(String path, String relative, Set<String> out) {
        String[] names;
        try {
            // A file lists as an empty array, and so does an absent path. An IOException is
            // handled the same way.
            names = context.getAssets().list(path);
        } catch (IOException e) {
            names = null;
        }
        if (names == null || names.length == 0) {
            // Keeps the root itself out of the set when dir is absent or empty.
            if (!relative.isEmpty()) {
                out.add(relative);
            }
            return;
        }
        for (String name : names) {
            // For example, path "static/a" with name "b.js" recurses into "static/a/b.js" with the
            // relative path "a/b.js".
            list(path + "/" + name, relative.isEmpty() ? name : relative + "/" + name, out);
        }
    }

    /**
     * The shipped file for this URL, or null when there is none.
     */
    public InputStream open(String url) {
        // Read once, so one lookup works on one snapshot even if loadDir replaces the set.
        Set<String> current = files;
        if (current == null || context == null || dir == null) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        // All leading slashes are stripped, so the path //a/b.js also maps to a/b.js.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        // Only listed paths are opened; any other path returns null without reading the assets.
        if (!current.contains(path)) {
            return null;
        }
        try {
            // The caller owns the stream and must close it.
            return context.getAssets().open(dir + "/" + path);
        } catch (IOException e) {
            Logger.e(e);
            return null;
        }
    }
}
