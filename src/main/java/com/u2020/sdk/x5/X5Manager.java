/*
 * Lazily created singleton whose only job is to hand out a new X5InitBuilder for a context on each
 * createBuilder call.
 */
package com.u2020.sdk.x5;

import android.content.Context;

/**
 * Entry point of the X5 set-up: X5Manager.getDefault().createBuilder(ctx).build().init(listener).
 */
public class X5Manager {
    private static volatile X5Manager instance;

    private X5Manager() {
    }

    public static X5Manager getDefault() {
        // Double-checked locking; the volatile field makes the built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (X5Manager.class) {
                if (instance == null) {
                    instance = new X5Manager();
                }
            }
        }
        return instance;
    }

    public X5InitBuilder createBuilder(Context context) {
        return new X5InitBuilder(context);
    }
}
