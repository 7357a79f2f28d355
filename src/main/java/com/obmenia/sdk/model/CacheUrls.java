package com.obmenia.sdk.model;

import java.util.List;

/**
 * The cached candidate domains of each kind, tried in turn when the domain request fails.
 */
public class CacheUrls {
    /**
     * Any list may be null. Null counts as empty everywhere below.
     */
    private List<String> cacheFaces;
    private List<String> cacheAdnotifys;
    private List<String> cacheBdlogss;
    private List<String> cacheImages;
    private List<String> cachePosters;

    public CacheUrls() {
    }

    public List<String> getCacheFaces() {
        return cacheFaces;
    }

    public void setCacheFaces(List<String> cacheFaces) {
        this.cacheFaces = cacheFaces;
    }

    public List<String> getCacheAdnotifys() {
        return cacheAdnotifys;
    }

    public void setCacheAdnotifys(List<String> cacheAdnotifys) {
        this.cacheAdnotifys = cacheAdnotifys;
    }

    public List<String> getCacheBdlogss() {
        return cacheBdlogss;
    }

    public void setCacheBdlogss(List<String> cacheBdlogss) {
        this.cacheBdlogss = cacheBdlogss;
    }

    public List<String> getCacheImages() {
        return cacheImages;
    }

    public void setCacheImages(List<String> cacheImages) {
        this.cacheImages = cacheImages;
    }

    public List<String> getCachePosters() {
        return cachePosters;
    }

    public void setCachePosters(List<String> cachePosters) {
        this.cachePosters = cachePosters;
    }

    /**
     * True when no list holds a domain.
     */
    public boolean isEmpty() {
        // Also true when every list is null.
        return getSize() == 0;
    }

    /**
     * The size of the longest list, i.e. how many retries there are.
     */
    public int getSize() {
        // The lists may differ in length, e.g. sizes 3, 0, 1, null and 2 give 3.
        return Math.max(Math.max(size(cacheFaces), size(cacheAdnotifys)),
                Math.max(Math.max(size(cacheBdlogss), size(cacheImages)), size(cachePosters)));
    }

    private static int size(List<String> list) {
        return list == null ? 0 : list.size();
    }
}
