/*
 * Ordered header store: add appends a name-value pair without merging duplicates, iteration yields
 * pairs in insertion order, and the status line set by setTopLine is kept apart and never counted
 * by isEmpty.
 */
package com.obmenia.sdk.net.net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * HTTP header fields in order, with the status line kept apart.
 */
public class Header implements Iterable<NameValuePair> {

    private String topLine;
    private final List<NameValuePair> fields = new ArrayList<>();

    public Header() {
    }

    public void setTopLine(String topLine) {
        this.topLine = topLine;
    }

    public void add(String name, String value) {
        fields.add(new NameValuePair(name, value));
    }

    public boolean isEmpty() {
        return fields.isEmpty();
    }

    @Override
    public Iterator<NameValuePair> iterator() {
        return fields.iterator();
    }
}
