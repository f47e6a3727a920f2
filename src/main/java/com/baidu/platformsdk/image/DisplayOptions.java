/*
 * Bundles decode and display settings, and is built only from a Builder whose field initializers
 * are the defaults: POWER_OF_2 scaling, RGB_565 pixels, post-processing on and a
 * SimpleBitmapDisplayer. defaults() is the only creation path, so an instance built there carries
 * exactly those values.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;

/**
 * Contains options for image display.
 */
public final class DisplayOptions {

    /**
     * When true, the load tasks run the bitmap through postProcessor and put the result in the
     * memory cache; when false the bitmap is shown but not cached in memory.
     */
    final boolean postProcess;
    private final int width;
    private final int height;
    private final int maxSize;
    private final boolean cacheInMemory;
    /**
     * These package-private fields are read directly by the decoder and the load tasks.
     */
    int scaleType;
    Bitmap.Config bitmapConfig;
    private int displayDelay;
    BitmapDisplayer postProcessor;

    /**
     * Holds the values from which {@link DisplayOptions} are created.
     */
    public static final class Builder {
        int width;
        int height;
        int maxSize;
        boolean postProcess = true;
        boolean cacheInMemory = false;
        int scaleType = ImageScaleType.POWER_OF_2;
        Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
        int displayDelay = 0;
        BitmapDisplayer postProcessor = new SimpleBitmapDisplayer();
    }

    private DisplayOptions(final Builder builder) {
        width = builder.width;
        height = builder.height;
        maxSize = builder.maxSize;
        postProcess = builder.postProcess;
        cacheInMemory = builder.cacheInMemory;
        scaleType = builder.scaleType;
        bitmapConfig = builder.bitmapConfig;
        displayDelay = builder.displayDelay;
        postProcessor = builder.postProcessor;
    }

    /**
     * Returns option which is set by default.
     */
    public static DisplayOptions defaults() {
        return new DisplayOptions(new Builder());
    }
}
