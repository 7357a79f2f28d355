/*
 * Wraps one boolean fixed at construction; nothing outside the class can read it.
 */
package com.obmenia.demo.eventbus;

public class AuthenticationCloseEvent {
    private boolean isClose;
    public AuthenticationCloseEvent(boolean isClose) {
        this.isClose = isClose;
    }
}
