/*
 * Keeps bitmaps in memory under a byte budget, evicting the least recently used entries. An
 * access-ordered LinkedHashMap holds the entries, and currentSize tracks the summed byte size of
 * all values. put adjusts the total, then trims by evicting from the head of the map until the
 * total fits.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruBitmapCache implements MemoryCache {

    private final LinkedHashMap<String, Bitmap> map;

    private int maxSize;

    private int currentSize;

    public LruBitmapCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The third argument true selects access order, so get moves an entry to the tail and the
        // head is the least recently used.
        this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    }

    @Override
    public final Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        synchronized (this) {
            return map.get(key);
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        synchronized (this) {
            // The new size is added before put and the replaced value's size is subtracted after.
            // Re-putting a key therefore counts only the latest bitmap.
            currentSize += sizeOf(value);
            Bitmap previous = map.put(key, value);
            if (previous != null) {
                currentSize -= sizeOf(previous);
            }
        }

        // Trimming runs outside this lock and re-locks for each eviction, so other threads can
        // interleave between evictions.
        trimToSize(maxSize);
        return true;
    }

    private void trimToSize(int maxSize) {
        while (true) {
            String key;
            Bitmap value;
            synchronized (this) {
                // A negative total, or a non-zero total with an empty map, means the sizes are out
                // of step and is treated as an error.
                if (currentSize < 0 || (map.isEmpty() && currentSize != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                if (currentSize <= maxSize || map.isEmpty()) {
                    break;
                }

                // The iterator's first entry is the least recently accessed one.
                Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                currentSize -= sizeOf(value);
            }
        }

    }

    private static int sizeOf(Bitmap value) {
        // Byte size is row bytes times height. For example, a 100x50 ARGB_8888 bitmap has 400 row
        // bytes and counts 20000.
        return value.getRowBytes() * value.getHeight();
    }
}
