/*
 * Immutable width and height pair in pixels, readable only within the package.
 */
package com.baidu.platformsdk.image;

/**
 * 目标图片尺寸（像素）
 */
public final class ImageSize {

    final int width;
    final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
