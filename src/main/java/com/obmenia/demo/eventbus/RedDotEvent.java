/*
 * Carries one mutable red-dot flag, readable through isRedDot and settable through setRedDot or
 * within the package.
 */
package com.obmenia.demo.eventbus;

public class RedDotEvent {
    boolean isRedDot;

    public RedDotEvent(boolean isRedDot) {
        this.isRedDot = isRedDot;
    }

    public boolean isRedDot() {
        return isRedDot;
    }

    public void setRedDot(boolean redDot) {
        isRedDot = redDot;
    }
}
