package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.mobstat.HexEncoder;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stands in for the vendor's device-id (CUID) library, which no registry serves. The id is
 * derived from what the device gives: its ANDROID_ID, or, on a device without one, a random id
 * made once and kept in the app's preferences, so it stays the same for the install.
 */
public final class DeviceId {
    private static final String PREFS = "bdp_device_id";

    private DeviceId() {
    }

    /** 32 upper-case hex characters: the MD5 of the device id. */
    public static String getDeviceID(Context context) {
        return HexEncoder.md5Hex(rawId(context).getBytes(StandardCharsets.UTF_8), true);
    }

    /** The client user id: the device id and the ANDROID_ID it came from, or "0" when there is none. */
    public static String getCUID(Context context) {
        String androidId = androidId(context);
        return getDeviceID(context) + "|" + (TextUtils.isEmpty(androidId) ? "0" : androidId);
    }

    private static String androidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String rawId(Context context) {
        String androidId = androidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }
}
