/*
 * Carries one mutable red-dot flag, readable through isRedDot and settable through setRedDot or
 * directly within the package.
 */
package com.obmenia.demo.eventbus;

public class RedDotInFloatViewEvent {
    boolean isRedDot;

    public RedDotInFloatViewEvent(boolean isRedDot) {
        this.isRedDot = isRedDot;
    }

    public boolean isRedDot() {
        return isRedDot;
    }

    public void setRedDot(boolean redDot) {
        isRedDot = redDot;
    }
}
