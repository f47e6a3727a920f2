/*
 * Builds memory-cache keys as "uri_WxH"; for example, "a.png" at 100x50 gives "a.png_100x50". When
 * the post-processor's class name differs from "SimpleBitmapDisplayer", that class name is
 * appended to the URI before formatting.
 */
package com.baidu.platformsdk.image;

public final class CacheKeys {

    public static String buildKey(String imageUri, ImageSize targetSize, DisplayOptions options) {
        DisplayOptions displayOptions = options;

        if (displayOptions.postProcessor.getClass().getName().equals("SimpleBitmapDisplayer")) {
            return String.format("%1$s_%2$dx%3$d", imageUri, targetSize.width, targetSize.height);
        }
        return String.format("%1$s_%2$dx%3$d", imageUri + displayOptions.postProcessor.getClass().getName(), targetSize.width, targetSize.height);
    }

}
