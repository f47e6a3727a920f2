package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stands in for the device identifier (OAID) library's loader, which no registry serves. The
 * game's Application calls InitEntry first; MdidSdkHelper answers nothing before that.
 */
public final class JLibrary {
    static volatile Context context;

    private JLibrary() {
    }

    public static void InitEntry(Context base) {
        context = base.getApplicationContext() != null ? base.getApplicationContext() : base;
    }
}
