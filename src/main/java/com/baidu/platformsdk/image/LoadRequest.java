/*
 * Holds all the data of one displayImage call in final fields, and is shared by both load tasks
 * and the display task. The cache key is built from the raw uri, while the tasks download and look
 * up the disk cache with the encoded form. Uri.encode leaves the listed URL characters as they are
 * and percent-encodes the rest, for example a space becomes %20.
 */
package com.baidu.platformsdk.image;

import android.net.Uri;
import android.widget.ImageView;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 记录加载信息
 */
public final class LoadRequest {

    final String cacheKey;
    final String encodedUri;

    final ImageView imageView;
    final ImageSize imageSize;
    final DisplayOptions options;
    final BitmapProcessor listener;
    final ReentrantLock loadLock;

    public LoadRequest(final String uri, final ImageView view, final ImageSize imageSize,
                       final DisplayOptions options, final BitmapProcessor listener, final ReentrantLock lock) {
        encodedUri = Uri.encode(uri, "@#&=*+-_.,:!?()/~'%");

        imageView = view;
        this.imageSize = imageSize;
        this.options = options;
        this.listener = listener;
        loadLock = lock;
        cacheKey = CacheKeys.buildKey(uri, imageSize, options);

    }

}
