/*
 * Holds the settings that ImageLoader and its tasks read directly: caches, downloader, display
 * options, pool sizes, thread priorities and screen size. ConfigBuilder.build fills any disk
 * cache, memory cache, downloader or display options left null with defaults. It also reads the
 * screen size from the context's display metrics, and then the private constructor copies every
 * value over. Two thread factories give the pool threads their configured priorities.
 */
package com.baidu.platformsdk.image;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.concurrent.ThreadFactory;

/**
 * Presents configuration for
 * {@link com.baidu.platformsdk.image.ImageLoader}
 */
public final class ImageLoaderConfiguration {

    final int screenWidth;
    final int screenHeight;

    final MemoryCache memoryCache;
    final CacheStore diskCache;
    final ImageDownloader downloader;

    final DisplayOptions displayOptions;
    /**
     * Converts a uri to a file name, and build uses it only when it creates the default disk
     * cache.
     */
    final FileNameGenerator uriTransformer;

    final int taskPoolSize;
    final int taskPriority;
    final int loadPoolSize;
    final int loadPriority;
    final ThreadFactory taskThreadFactory;
    final ThreadFactory loadThreadFactory;

    private ImageLoaderConfiguration(final ConfigBuilder builder) {
        memoryCache = builder.memoryCache;
        diskCache = builder.diskCache;
        downloader = builder.downloader;
        displayOptions = builder.displayOptions;
        uriTransformer = builder.uriTransformer;
        taskPoolSize = builder.taskPoolSize;
        taskPriority = builder.taskPriority;
        loadPoolSize = builder.loadPoolSize;
        loadPriority = builder.loadPriority;

        screenWidth = builder.screenWidth;
        screenHeight = builder.screenHeight;

        // Each pool thread is a plain new Thread. Its priority is read from the builder each time
        // a thread is created, so a later change to that builder field affects new threads.
        taskThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setPriority(builder.taskPriority);
                return t;
            }
        };

        // Same as the task factory but uses loadPriority, for the pool that runs
        // LoadAndDisplayTask.
        loadThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setPriority(builder.loadPriority);
                return t;
            }
        };
    }

    /**
     * Builder for {@link ImageLoaderConfiguration}
     */
    public static final class ConfigBuilder {

        private Context context;

        MemoryCache memoryCache;
        private int memoryCacheSize = 0;

        CacheStore diskCache;
        /**
         * 100 * 1024 * 1024 = 104857600, passed as the size to createDiskCache together with the
         * count of 100.
         */
        private int diskCacheSize = 100 * 1024 * 1024;
        private int diskCacheCount = 100;

        ImageDownloader downloader;
        FileNameGenerator uriTransformer;
        DisplayOptions displayOptions;

        /**
         * taskPoolSize sizes the pool that runs NetworkLoadTask, and loadPoolSize the pool that
         * runs LoadAndDisplayTask.
         */
        int taskPoolSize = 3;
        /**
         * NORM_PRIORITY - 1 = 4, one step below normal.
         */
        int taskPriority = Thread.NORM_PRIORITY - 1;
        int loadPoolSize = 4;
        int loadPriority = Thread.NORM_PRIORITY - 1;

        int screenWidth;
        int screenHeight;

        public ConfigBuilder(Context mContext) {
            this.context = mContext;
        }

        /**
         * Can be called more than once; each call rereads the display metrics and builds a new
         * configuration that shares the objects already defaulted.
         */
        public final ImageLoaderConfiguration build() {
            applyDefaults();
            return new ImageLoaderConfiguration(this);
        }

        /**
         * The screen size is always taken from the context, overwriting any value set on the
         * builder. A disk cache supplied directly skips the file name generator default.
         */
        private void applyDefaults() {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            if (diskCache == null) {
                if (uriTransformer == null) {
                    uriTransformer = new Md5FileNameGenerator();
                }
                diskCache = CacheFactory.createDiskCache(context, uriTransformer, diskCacheSize, diskCacheCount);
            }

            if (memoryCache == null) {
                memoryCache = CacheFactory.createMemoryCache(context, memoryCacheSize);
            }

            if (downloader == null) {
                downloader = new DefaultImageDownloader();
            }

            if (displayOptions == null) {
                displayOptions = DisplayOptions.defaults();
            }
        }


    }
}
