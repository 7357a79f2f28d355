/*
 * Immutable event carrying the single string read, fixed at construction.
 */
package com.obmenia.demo.eventbus;

public class RedPointShowEvent {
    private String read;

    public RedPointShowEvent(String read) {
        this.read = read;
    }

    public String getRead() {
        return read;
    }
}
