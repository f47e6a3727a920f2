/*
 * Second stage of loading, run on ImageLoader's task pool after the disk cache gave no usable
 * image. Under the same per-uri lock it downloads the uri into the disk cache, then decodes the
 * cached file at the target size. When postProcess is on, the result is memory-cached before a
 * DisplayBitmapTask is posted. Like LoadAndDisplayTask, it waits while paused and rechecks that
 * the view still wants this key around each costly step; unlike it, the decode applies no EXIF
 * rotation.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.baidu.mobstat.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class NetworkLoadTask implements Runnable {

    private final ImageDownloader downloader;
    private final BitmapProcessor listener;
    private final Handler handler;
    private final ImageLoaderConfiguration configuration;
    private final ImageSize imageSize;
    private final DisplayOptions options;
    private final String cacheKey;
    private final String uri;
    private final ImageView imageView;
    private final LoadRequest request;

    public NetworkLoadTask(final ImageLoaderConfiguration configuration,
                           final LoadRequest request, Handler handler) {
        this.configuration = configuration;
        this.request = request;
        this.handler = handler;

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
        // Waits on the shared pause flag until it clears; an interrupt while waiting ends the
        // task.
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

        // Holding the per-uri lock keeps this download and decode from running at the same time as
        // other tasks for the same uri.
        final ReentrantLock loadLock = request.loadLock;
        //采用异步任务，防止控件重复下载
        loadLock.lock();
        Bitmap bmp = null;
        try {
            //如果任务不是最新的，认为不是当前控件的任务，跳过以节省时间
            if (isTaskNotActual()) {
                return;
            }

            bmp = tryDownloadBitmap();
            // A failed download returns early, finally still releases the lock, and nothing is
            // posted for display.
            if (bmp == null) {
                notifyLoadingFailed();
                return;
            }
            if (isTaskNotActual() || Thread.interrupted()) {
                return;
            }
            // Without postProcess the raw bitmap is displayed but not cached in memory.
            if (options.postProcess) {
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

        //显示图片后结束
        DisplayBitmapTask message = new DisplayBitmapTask(bmp, request);
        handler.post(message);

    }

    /**
     * 通过缓存key判定任务是否是最新的
     *
     * @return boolean 如果是旧任务，返回真
     */
    private boolean isTaskNotActual() {
        // Applies the same staleness rule as LoadAndDisplayTask, but the runnable it posts does
        // nothing.
        final String currentCacheKey = ImageLoader.getInstance().getLoadedKey(imageView);
        final boolean imageViewWasReused = !cacheKey.equals(currentCacheKey);

        if (imageViewWasReused) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从网络上下载并存入文件
     */
    private Bitmap tryDownloadBitmap() {

        // The downloaded stream is handed to the disk cache, and the bitmap is decoded from the
        // cached file rather than from the network stream.
        try {
            //从网络上取，需要先存储到文件中
            tryCacheImageOnDisk(uri);

            //从磁盘上取解码
            File imageFile = configuration.diskCache.getCachedFile(uri);
            if (imageFile != null) {

                String imageFileUri = ImageDownloader.Scheme.FILE.wrap(imageFile.getAbsolutePath());
                BitmapDecoder decoder = new BitmapDecoder(imageFileUri, downloader, options);

                int viewScaleType = ViewScaleType.fromImageView(imageView);
                Bitmap bmp = decoder.decode(imageSize, options.scaleType, viewScaleType);

                if (bmp != null) {
                    return bmp;
                }
            }
            // Reached when the cache has no file for the uri or the decoder returned null.
            notifyLoadingFailed();
        } catch (final IOException e) {
            e.printStackTrace();
            notifyLoadingFailed();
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
     * 保存到文件
     *
     * @param uri
     */
    private void tryCacheImageOnDisk(String uri) {

        InputStream is = null;
        try {
            // For any other uri the stream stays null and is passed to saveStream as is.
            if (uri.contains("http://") || uri.contains("https://")) {
                is = downloader.getStream(uri);
            }
            configuration.diskCache.saveStream(uri, is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after saveStream returns or throws.
            StreamUtils.closeQuietly(is);
        }
    }

    /**
     * 加载失败时向主线程投递一个空操作
     */
    private void notifyLoadingFailed() {

        // Posts only when the thread is not interrupted, and the check clears the interrupt flag,
        // so later interrupted checks in run see false.
        if (!Thread.interrupted()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

}
