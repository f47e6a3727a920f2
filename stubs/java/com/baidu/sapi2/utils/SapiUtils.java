/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): helpers. getClientId is the device's
 * client id (CUID), the one the device-id stand-in (com.baidu.android.common.util.DeviceId) gives.
 */
package com.baidu.sapi2.utils;

import android.content.Context;

import com.baidu.android.common.util.DeviceId;

public class SapiUtils {

    public static String getClientId(Context context) {
        return DeviceId.getDeviceID(context);
    }
}
