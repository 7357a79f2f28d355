// Stand-in for the MSA device-id SDK: the listener its InitSdk calls report to.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
