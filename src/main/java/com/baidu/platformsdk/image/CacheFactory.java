/*
 * Builds the default disk and memory image caches. The disk cache lives in the app cache
 * directory, and failure to open it becomes an unchecked exception.
 */
package com.baidu.platformsdk.image;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 默认缓存
 */
public final class CacheFactory {

    private CacheFactory() {
    }

    /**
     * 应用缓存目录下 uil-images 中的磁盘缓存
     */
    public static CacheStore createDiskCache(Context context, FileNameGenerator generator, int maxBytes, int maxCount) {
        File dir = new File(context.getCacheDir(), "uil-images");
        try {
            return new DiskCache(dir, null, generator, maxBytes, maxCount);
        } catch (IOException e) {
            throw new IllegalStateException("无法打开图片缓存目录 " + dir, e);
        }
    }

    /**
     * @param size 字节数；0 或以下时取最大可用内存的 1/8
     */
    public static MemoryCache createMemoryCache(Context context, int size) {
        if (size <= 0) {
            // For example, a 256 MB heap limit gives a 32 MB memory cache.
            size = (int) (Runtime.getRuntime().maxMemory() / 8);
        }
        return new LruBitmapCache(size);
    }
}
