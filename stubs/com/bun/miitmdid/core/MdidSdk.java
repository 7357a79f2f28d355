// Stand-in for the MSA device-id SDK (before Android P): answers 1008612 (device not supported)
// and never calls the listener.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdk {
    public int InitSdk(Context context, IIdentifierListener listener) {
        return 1008612;
    }
}
