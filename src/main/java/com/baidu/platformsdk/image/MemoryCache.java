/*
 * The contract for an in-memory bitmap store keyed by strings.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;

public interface MemoryCache {

    /**
     * 如果传入的值为null抛出{@linkplain NullPointerException}
     */
    boolean put(String key, Bitmap value);

    public Bitmap get(String key);
}
