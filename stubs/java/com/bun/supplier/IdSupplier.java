package com.bun.supplier;

/**
 * Stands in for the device identifier (OAID) library's supplier, which no registry serves: only
 * the members the SDK calls.
 */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
