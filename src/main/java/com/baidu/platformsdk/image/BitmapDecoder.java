/*
 * Decodes an image from a URI into a Bitmap sized for a target area. decode first calls
 * computeSampleSize, which opens the stream once with inJustDecodeBounds to read only the
 * dimensions and choose an inSampleSize. decode then opens the stream a second time through the
 * same ImageDownloader for the real decode at that sample size. For EXACTLY and EXACTLY_STRETCHED
 * it then scales the result so one side matches the target, recycling the intermediate bitmap. The
 * downloader must therefore give a fresh stream for the same URI on every call.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解码
 */
public final class BitmapDecoder {

    private final DisplayOptions options;
    private final ImageDownloader downloader;
    private final String uri;

    /**
     * The URI is kept as given and passed unchanged to the downloader on both reads.
     */
    BitmapDecoder(final String encodedUri, final ImageDownloader downloader,
            final DisplayOptions options) {
        uri = encodedUri;
        this.downloader = downloader;
        this.options = options;
    }

    /**
     * 解码
     * 
     * @param targetSize 要得到的图片大小
     * @param scaleType 要得到的图片裁剪方式
     * @param viewScaleType 显示方式
     * @return Bitmap
     */
    public final Bitmap decode(final ImageSize targetSize, final int scaleType,
            final int viewScaleType) throws IOException {
        // The sample size comes first because it needs its own bounds-only pass over a separate
        // stream.
        final int originSampleSize = computeSampleSize(targetSize, scaleType, viewScaleType);

        final BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inSampleSize = originSampleSize;
        decodingOptions.inPreferredConfig = options.bitmapConfig;

        // A new stream is needed because the one used for the bounds pass was consumed and closed.
        final InputStream imageStream = downloader.getStream(uri);
        try {
            Bitmap bm = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
            // A null result means BitmapFactory could not decode the data; it is returned to the
            // caller rather than thrown.
            if (bm == null) {
                return null;
            } else if (scaleType == ImageScaleType.EXACTLY
                    || scaleType == ImageScaleType.EXACTLY_STRETCHED) {
                final float widthScale = (float)bm.getWidth() / targetSize.width;
                final float heightScale = (float)bm.getHeight() / targetSize.height;
                int dstWidth, dstHeight;
                // Chooses which side to pin to the target. FIT_INSIDE pins the side with the
                // larger ratio so the whole image fits; CROP pins the smaller ratio so the image
                // covers the target; any other view type pins the height. Example: a 400x200
                // bitmap into 100x100 has ratios 4 and 2, so FIT_INSIDE gives 100x50 and CROP
                // gives 200x100.
                if (viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale ||
                        viewScaleType == ViewScaleType.CROP && widthScale < heightScale) {
                    dstWidth = targetSize.width;
                    dstHeight = (int)(bm.getHeight() / widthScale);
                } else {
                    dstWidth = (int)(bm.getWidth() / heightScale);
                    dstHeight = targetSize.height;
                }

                // Stretching requires both computed sides to differ from the bitmap's, and it can
                // enlarge as well as shrink.
                boolean stretch = scaleType == ImageScaleType.EXACTLY_STRETCHED
                        && dstWidth != bm.getWidth() && dstHeight != bm.getHeight();

                Bitmap scaledBitmap = bm;
                // Plain EXACTLY only shrinks: both computed sides must be smaller than the decoded
                // bitmap, otherwise the bitmap is returned at its decoded size.
                if ((scaleType == ImageScaleType.EXACTLY && dstWidth < bm.getWidth()
                        && dstHeight < bm.getHeight())
                        || stretch) {
                    scaledBitmap = Bitmap.createScaledBitmap(bm, dstWidth, dstHeight, true);
                    // createScaledBitmap can hand back the source itself when nothing changes, so
                    // the source is recycled only when a new bitmap was made.
                    if (scaledBitmap != bm) {
                        bm.recycle();
                    }
                }

                return scaledBitmap;
            } else {
                return bm;
            }
        } finally {
            //需要做的是：decodeStream后，必须关闭流
            imageStream.close();
        }

    }

    /**
     * Returns an inSampleSize of at least 1. The power-of-2 types keep halving the original size
     * while the halves still cover the target. For FIT_INSIDE, halving stops once both halves
     * would fall below the target; for other view types it stops once either would. Example:
     * 1000x600 into 200x200 gives 4 for FIT_INSIDE and 2 otherwise. Other scale types use the
     * integer ratios, here 5 and 3, taking the larger for FIT_INSIDE and the smaller otherwise.
     */
    private int computeSampleSize(final ImageSize imageSize, final int scaleType,
            final int viewScaleType) throws IOException {
        final int width = imageSize.width;
        final int height = imageSize.height;

        // 先获取压缩率
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the null
        // bitmap it returns is ignored.
        options.inJustDecodeBounds = true;
        final InputStream imageStream = downloader.getStream(uri);
        try {
            BitmapFactory.decodeStream(imageStream, null, options);
        } finally {
            imageStream.close();
        }

        int originWidth = options.outWidth;
        int originHeight = options.outHeight;
        int scale = 1;

        // 计算
        final int widthScale = originWidth / width;
        // Integer division truncates, so an image smaller than the target gives 0 here.
        final int heightScale = originHeight / height;

        if (viewScaleType == ViewScaleType.FIT_INSIDE) {
            // 如果显示类型是FIT_INSIDE
            if (scaleType == ImageScaleType.POWER_OF_2 || scaleType == ImageScaleType.POWER_OF_2_FLOOR) {
                while (true) {
                    if (originWidth / 2 < width && originHeight / 2 < height) {
                        break;
                    }
                    originWidth /= 2;
                    originHeight /= 2;
                    scale *= 2;
                }
            } else {
                scale = Math.max(widthScale, heightScale);
            }
        } else {
            // 如果是其他显示类型
            if (scaleType == ImageScaleType.POWER_OF_2 || scaleType == ImageScaleType.POWER_OF_2_FLOOR) {
                while (true) {
                    if (originWidth / 2 < width || originHeight / 2 < height) {
                        break;
                    }
                    originWidth /= 2;
                    originHeight /= 2;
                    scale *= 2;
                }
            } else {
                scale = Math.min(widthScale, heightScale);
            }
        }

        // A ratio of zero or less falls back to decoding at full resolution.
        if (scale <= 0) {
            scale = 1;
        }
        return scale;
    }

}
