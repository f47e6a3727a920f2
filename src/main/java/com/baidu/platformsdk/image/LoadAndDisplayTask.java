/*
 * First stage of loading, run on ImageLoader's load pool. After waiting out a pause and confirming
 * the view still wants this key, it takes the per-uri lock and tries to decode the disk-cached
 * file at the target size, applying EXIF rotation. If a bitmap is found it is post-processed and
 * memory-cached when postProcess is on, then posted as a DisplayBitmapTask. Otherwise a
 * NetworkLoadTask is submitted to the task pool. The staleness check runs before the lock, inside
 * it, after decoding and after unlocking, so a reused view stops the work early.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 加载并显示的任务
 */
public final class LoadAndDisplayTask implements Runnable {

    final String uri;
    private final ImageDownloader downloader;
    private final BitmapProcessor listener;
    private final Handler handler;
    private final ImageLoaderConfiguration configuration;
    private final ImageSize imageSize;
    private final DisplayOptions options;
    private final String cacheKey;
    private final ExecutorService taskExecutor;
    private final ImageView imageView;
    private final LoadRequest request;

    public LoadAndDisplayTask(final ImageLoaderConfiguration configuration,
                              final LoadRequest request, Handler handler, ExecutorService taskExecutor) {
        this.configuration = configuration;
        this.request = request;
        this.handler = handler;
        this.taskExecutor = taskExecutor;

        downloader = configuration.downloader;
        uri = request.encodedUri;

        cacheKey = request.cacheKey;
        imageView = request.imageView;
        imageSize = request.imageSize;
        options = request.options;
        listener = request.listener;
    }

    @Override
    public final void run() {
        // Waits on the shared flag's monitor until it becomes false; an interrupt during the wait
        // ends the task without loading.
        AtomicBoolean pause = ImageLoader.getInstance().paused;
        if (pause.get()) {
            synchronized (pause) {
                while (pause.get()) {
                    try {
                        pause.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
        //如果任务不是最新的，认为不是当前控件的任务，跳过以节省时间
        if (isTaskNotActual()) {
            return;
        }

        // Another task for the same uri may hold the lock for a long time, so the view is checked
        // again once the lock is acquired.
        final ReentrantLock loadLock = request.loadLock;
        //采用异步任务，防止控件重复下载
        loadLock.lock();
        Bitmap bmp = null;
        try {
            //如果任务不是最新的，认为不是当前控件的任务，跳过以节省时间
            if (isTaskNotActual()) {
                return;
            }

            // A null result covers a missing cache file, a decode that returned nothing, or an
            // error that tryLoadBitmap already logged.
            bmp = tryLoadBitmap();

            // Thread.interrupted also clears the interrupt flag; the early return still passes
            // through finally, which releases the lock.
            if (isTaskNotActual() || Thread.interrupted()) {
                return;
            }
            // With postProcess off, a decoded bitmap is neither processed nor put in the memory
            // cache, but it is still displayed.
            if (options.postProcess && bmp != null) {
                bmp = options.postProcessor.passThrough(bmp);
                configuration.memoryCache.put(cacheKey, bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            loadLock.unlock();
        }

        if (isTaskNotActual() || Thread.interrupted()) {
            return;
        }

        // A disk-cache miss and a failed disk decode both lead to the network task.
        if (bmp != null) {
            //如果有内存中有，显示图片后结束
            DisplayBitmapTask message = new DisplayBitmapTask(bmp, request);
            handler.post(message);
        } else {
            //如果内存中没有，需要从文件或者网路中取
            final NetworkLoadTask task = new NetworkLoadTask(configuration,
                    request, handler);
            taskExecutor.submit(task);
        }

    }

    /**
     * 通过缓存key判定任务是否是最新的
     *
     * @return boolean 如果是旧任务，返回真
     */
    private boolean isTaskNotActual() {
        // A null entry in imageViewKeys also counts as stale, since the key never equals null. The
        // posted runnable only logs the cancellation on the handler thread.
        final String currentCacheKey = ImageLoader.getInstance().getLoadedKey(imageView);
        final boolean imageViewWasReused = !cacheKey.equals(currentCacheKey);

        if (imageViewWasReused) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    Log.i("imgloader", "checkTaskIsNotActual onLoadingCancelled" + uri);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从文件中读取
     */
    private Bitmap tryLoadBitmap() {
        // Returns the decoded disk-cache file, or null. An IOException deletes the cached file so
        // the network stage can write a new one. Errors, including OutOfMemoryError, are caught
        // and each one posts a failure notice.
        File imageFile = configuration.diskCache.getCachedFile(uri);
        try {
            Bitmap bitmap;
            if (imageFile != null && imageFile.exists()) {
                bitmap = decodeFile(imageFile);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
            notifyLoadingFailed();
            if (imageFile.exists()) {
                imageFile.delete();
            }
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
            notifyLoadingFailed();
        } catch (final Throwable e) {
            e.printStackTrace();
            notifyLoadingFailed();
        }
        return null;
    }

    /**
     * 对文件进行解码
     *
     * @param imageFile
     * @return Bitmap
     */
    private Bitmap decodeFile(final File imageFile) throws IOException {
        Bitmap bmp = null;
        if (imageFile != null) {
            String imageFileUri = ImageDownloader.Scheme.FILE.wrap(imageFile.getAbsolutePath());
            BitmapDecoder decoder = new BitmapDecoder(imageFileUri, downloader, options);
            int viewScaleType = ViewScaleType.fromImageView(imageView);
            bmp = decoder.decode(imageSize, options.scaleType, viewScaleType);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(imageFile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (exif != null) {
                int exifRotation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the 90, 180 and 270 degree orientations are handled; flipped or transposed
                // EXIF values keep -1, and the bitmap is returned as decoded.
                int rotate = -1;
                if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotate = 270;
                } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotate = 180;
                } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotate = 90;
                }

                if (rotate != -1) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    // Rotating by 90 or 270 swaps the sides, so a 300x200 bitmap becomes 200x300;
                    // the unrotated source is then recycled.
                    Bitmap mapping = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                            matrix, true);
                    bmp.recycle();
                    return mapping;
                }
            }
        }

        return bmp;

    }

    /**
     * 加载失败时向主线程投递一个空操作
     */
    private void notifyLoadingFailed() {

        // Posts only when the thread is not interrupted; the check also clears the interrupt flag.
        if (!Thread.interrupted()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

}
