package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

/**
 * Stands in for the device identifier (OAID) library's entry point, which no registry serves. It
 * answers from what the device gives: a device with an ANDROID_ID is reported as supported, with
 * an OAID derived from that id; a device without one, or a library that was not loaded through
 * JLibrary.InitEntry, is reported as unsupported.
 */
public final class MdidSdkHelper {
    /** InitSdk results. */
    private static final int INIT_OK = 0;
    private static final int INIT_ERROR_NOT_LOADED = 1;
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 2;

    private MdidSdkHelper() {
    }

    /** Tells the listener (on the calling thread) whether identifiers are supported; returns one of the INIT_ codes. */
    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        if (JLibrary.context == null) {
            return INIT_ERROR_NOT_LOADED;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final boolean supported = !TextUtils.isEmpty(androidId);
        // In this stub the OAID is a name-based UUID made from ANDROID_ID, whereas the real
        // library reads the OAID from the phone maker's identifier service.
        final String oaid = supported ? UUID.nameUUIDFromBytes(androidId.getBytes()).toString() : "";
        if (listener != null) {
            listener.OnSupport(supported, new IdSupplier() {
                @Override
                public boolean isSupported() {
                    return supported;
                }

                @Override
                public String getOAID() {
                    return oaid;
                }
            });
        }
        return supported ? INIT_OK : INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
