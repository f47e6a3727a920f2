/*
 * Builds an ID of 31 characters: the first 10 of the device CUID, an underscore, and 20 hex
 * characters of a random UUID. Any failure yields "".
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.android.common.util.DeviceId;

import java.util.UUID;

public final class UniqueIdUtils {

    /**
     * 生成唯一的ID字符串
     *
     * @param context 上下文
     * @return 随机生成的字符串
     */
    public static String generateId(final Context context) {
        try {
            StringBuilder builder = new StringBuilder();
            // Removing hyphens leaves 32 hex characters, so the substring to 20 always succeeds.
            String uuid = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);//UUID全球唯一,取20位

            // A CUID shorter than 10 characters throws here and is caught, returning "".
            String cuid = DeviceId.getCUID(context).substring(0, 10);//CUID平台全局唯一,取10位

            builder.append(cuid).append("_").append(uuid);
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
