/*
 * Wraps one int position, fixed at construction and only readable afterwards.
 */
package com.obmenia.demo.eventbus;

public class EventInt {
    private int position;
    public EventInt(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
