package com.baidu.platformsdk.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片进入内存缓存前的处理与在控件上的显示
 */
public interface BitmapDisplayer {

    /** 把图片显示到控件上 */
    Bitmap display(Bitmap bitmap, ImageView imageView);

    /** 放入内存缓存前处理图片，返回处理后的图片 */
    Bitmap passThrough(Bitmap input);
}
