package com.bun.supplier;

/**
 * Stands in for the device identifier (OAID) library's listener, which no registry serves: told
 * whether the device supports the identifiers, with the supplier to read them from.
 */
public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier supplier);
}
