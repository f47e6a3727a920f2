/*
 * Checks LruBitmapCache eviction with a budget of 800 bytes, exactly room for two 400-byte
 * bitmaps.
 */
package com.baidu.platformsdk.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The memory cache keeps bitmaps within a byte budget and drops the least recently used first.
 */
@RunWith(RobolectricTestRunner.class)
public class LruBitmapCacheTest {

    /** 10 x 10 ARGB_8888 = 400 bytes */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void evictsLeastRecentlyUsedOverBudget() {
        LruBitmapCache cache = new LruBitmapCache(800);
        Bitmap a = bitmap();
        cache.put("a", a);
        cache.put("a", a); // a replaced entry is counted once
        cache.put("b", bitmap());
        assertNotNull(cache.get("b"));
        assertSame(a, cache.get("a")); // a becomes the most recently used

        // Trace: a and b fill the 800 bytes, and reading a leaves b least recently used; adding c
        // raises the total to 1200, so b is dropped and 800 bytes remain.
        cache.put("c", bitmap());
        assertSame(a, cache.get("a"));
        assertNull(cache.get("b"));
        assertNotNull(cache.get("c"));
    }
}
