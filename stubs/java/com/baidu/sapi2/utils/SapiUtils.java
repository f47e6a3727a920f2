/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): helpers. getClientId is the device's
 * client id (CUID), the MD5 of its ANDROID_ID.
 */
package com.baidu.sapi2.utils;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class SapiUtils {

    public static String getClientId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5(androidId == null ? "0" : androidId);
    }

    /** lower-case hex MD5 of the UTF-8 bytes */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
