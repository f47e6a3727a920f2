/*
 * Reads integer meta-data from the application element of this package's own manifest. It returns
 * -1 when the key is missing, the value is not an integer, or the package info cannot be loaded.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest 中 application 的 meta-data
 */
public final class MetaDataUtil {

    private MetaDataUtil() {
    }

    /**
     * 读取整型 meta-data
     *
     * @return 值；未配置或不是整数时返回 -1
     */
    public static int getInt(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // The type check comes first because getInt would return 0 for a missing key. A
            // configured value of -1 returns the same result as a failure.
            if (meta != null && meta.get(key) instanceof Integer) {
                return meta.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
