/*
 * Runnable posted to a load task's Handler that puts a finished bitmap into its ImageView through
 * the configured BitmapDisplayer. It first checks that ImageLoader still maps the view to this
 * request's cache key. If a newer request has taken the view, the bitmap is dropped.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Displays Bitmap in ImageView.
 */
public final class DisplayBitmapTask implements Runnable {

    private final BitmapProcessor listener;
    private final Bitmap bitmap;
    private final ImageView imageView;
    private final BitmapDisplayer displayer;
    private final String cacheKey;

    public DisplayBitmapTask(final Bitmap bitmap, final LoadRequest request) {
        this.bitmap = bitmap;
        imageView = request.imageView;
        cacheKey = request.cacheKey;
        displayer = request.options.postProcessor;
        listener = request.listener;
    }

    @Override
    public final void run() {

        final boolean imageViewWasReused = !cacheKey.equals(ImageLoader.getInstance()
                .getLoadedKey(imageView));
        if (imageViewWasReused) {
            return;
        }
        displayer.display(bitmap, imageView);

        // After display the view's key is removed, so later checks by tasks still running for this
        // view see null, treat themselves as stale and stop.
        ImageLoader.getInstance().imageViewKeys.remove(imageView.hashCode());
    }
}
