/*
 * Reports whether external storage is in the MEDIA_MOUNTED state, which means it is mounted with
 * read and write access.
 */
package com.baidu.platformsdk.utils;

import android.os.Environment;

public final class StorageUtils {

    /**
     * 判断外部存储区是否可用
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
