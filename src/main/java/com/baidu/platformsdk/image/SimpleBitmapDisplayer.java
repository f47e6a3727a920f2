/*
 * A displayer that sets the bitmap on the ImageView and returns the same bitmap; passThrough
 * returns its input unchanged.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Just displays {@link Bitmap} in {@link ImageView}
 *
 */
public final class SimpleBitmapDisplayer implements com.baidu.platformsdk.image.BitmapDisplayer {
	@Override
	public final Bitmap display(Bitmap bitmap, ImageView imageView) {
		// Changes a view, so on Android this must run on the UI thread.
		imageView.setImageBitmap(bitmap);
		return bitmap;
	}

	@Override
	public final Bitmap passThrough(Bitmap input) {
		return input;
	}
}
