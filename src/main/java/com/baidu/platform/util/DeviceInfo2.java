/*
 * Collects device and app identifiers through the shared PlatformManager context: the telephony
 * id, the app version name, the device id, the Android id, and a CUID that is AES-encrypted and
 * Base64-encoded. Most getters fall back to "" instead of throwing or returning null.
 */
package com.baidu.platform.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.android.common.util.DeviceId;
import com.baidu.platform.PlatformManager;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceInfo2
{
    /**
     * Fetched on the first getImei call and reused afterwards.
     */
    private static TelephonyManager telephonyManager;
    
    public DeviceInfo2() {
    }
    
    public static String getImei() {
        String deviceId = "";
        final Context context = PlatformManager.getInstance().context;
        // The first call needs a non-null context, because the TelephonyManager is fetched from it
        // here, outside the try block.
        if (DeviceInfo2.telephonyManager == null) {
            DeviceInfo2.telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        try {
            deviceId = DeviceInfo2.telephonyManager.getDeviceId();
        }
        catch (Exception ex) {
            // When reading the telephony id throws, the CUID from DeviceId is used instead.
            deviceId = DeviceId.getCUID(context);
        }
        if (deviceId == null || deviceId.length() <= 0) {
            deviceId = "";
        }
        return deviceId;
    }
    
    public static String getAppVersion() {
        try {
            final Context context = PlatformManager.getInstance().context;
            // Any failure, including a missing context, yields "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    public static String getDeviceId() {
        String deviceID = "";
        final Context context = PlatformManager.getInstance().context;
        // A null context gives "" without a lookup.
        if (context != null) {
            deviceID = DeviceId.getDeviceID(context);
        }
        return deviceID;
    }
    
    public static String getAndroidId() {
        String androidId = "";
        final Context context = PlatformManager.getInstance().context;
        if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId = "";
            }
        }
        return androidId;
    }
    
    public static String getEncryptedCuid(final Context context) {
        String cuid = DeviceId.getCUID(context);
        // Removes whitespace, tabs and line breaks from the CUID before it is encrypted.
        cuid = Pattern.compile("\\s*|\t|\r|\n").matcher(cuid).replaceAll("");
        try {
            // If encryption fails, encryptAes returns an empty array, and the Base64 step turns
            // that into "".
            cuid = Base64Encoder.encode(encryptAes("YOUR_CUID_KEY_16", cuid.getBytes()), "utf-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return cuid;
    }
    
    /**
     * Uses AES in ECB mode with PKCS5 padding. Any exception is printed, and the empty array is
     * returned.
     */
    private static byte[] encryptAes(final String keyString, final byte[] input) {
        final SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "AES");
        byte[] encrypted = new byte[0];
        try {
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = cipher.doFinal(input);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return encrypted;
    }
    
    static {
        DeviceInfo2.telephonyManager = null;
    }
}
