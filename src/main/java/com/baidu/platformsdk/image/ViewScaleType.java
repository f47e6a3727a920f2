/*
 * Maps an ImageView's scale type to one of two modes: whether the image must fit inside the view
 * or may be cropped to fill it.
 */
package com.baidu.platformsdk.image;

import android.widget.ImageView;

/**
 * 控件显示图片的方式：完整放入，或裁剪填满
 */
public final class ViewScaleType {

    public static final int FIT_INSIDE = 0;
    public static final int CROP = 1;

    private ViewScaleType() {
    }

    /**
     * FIT_CENTER、FIT_XY、FIT_START、FIT_END、CENTER_INSIDE 为 FIT_INSIDE，其余（CENTER、CENTER_CROP、MATRIX）为 CROP
     */
    public static int fromImageView(ImageView imageView) {
        // Throws NullPointerException when imageView is null.
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            default:
                return CROP;
        }
    }
}
