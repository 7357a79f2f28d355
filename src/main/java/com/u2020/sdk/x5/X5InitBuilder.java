/*
 * Holds the context and timeout for X5Init. The timeout defaults to 20 * 1000 = 20000, and build()
 * copies both values into a new X5Init.
 */
package com.u2020.sdk.x5;

import android.content.Context;

public class X5InitBuilder {
    public Context context;
    public long initTimeout;

    public X5InitBuilder(Context context) {
        this.context = context;
        this.initTimeout = 20 * 1000;
    }

    public X5InitBuilder setInitTimeout(long timeout) {
        this.initTimeout = timeout;
        return this;
    }

    public X5Init build() {
        return new X5Init(this);
    }
}
