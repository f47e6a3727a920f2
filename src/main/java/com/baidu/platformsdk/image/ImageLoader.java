/*
 * Singleton that ties ImageViews to load requests and runs the loading on two thread pools.
 * displayImage computes a target size and cache key for the view, records the key under the view's
 * hashCode and shows a memory-cached bitmap directly. Otherwise it submits a LoadAndDisplayTask to
 * loadExecutor, which may pass work on to a NetworkLoadTask on taskExecutor. The key map is how
 * each task decides whether its view still wants its image, and the paused flag lets tasks wait.
 * initialize must run before displayImage, which throws without a configuration.
 */
package com.baidu.platformsdk.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton for image loading and displaying at {@link ImageView ImageViews}
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();
    private static ImageLoader instance;

    private ImageLoaderConfiguration configuration;

    private ExecutorService taskExecutor;
    private ExecutorService loadExecutor;

    private final BitmapProcessor loadingListener = new NoopBitmapProcessor();

    /**
     * Maps a view's hashCode to the cache key of its latest request. Tasks compare their own key
     * with this entry to detect a reused view. Entries are removed on display or when the uri is
     * empty.
     */
    final Map<Integer, String> imageViewKeys = new ConcurrentHashMap<Integer, String>();
    /**
     * One lock per uri, so requests for the same uri load one at a time; being a WeakHashMap, it
     * drops entries whose uri strings are no longer referenced.
     */
    private final Map<String, ReentrantLock> locks = new WeakHashMap<String, ReentrantLock>();

    /**
     * Load tasks check this flag when they start and wait on this object while it is true, so
     * whoever clears it must call notifyAll on it.
     */
    final AtomicBoolean paused = new AtomicBoolean(false);

    private ImageLoader() {
    }

    /**
     * Returns singleton class instance
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                instance = new ImageLoader();
            }
        }
        return instance;
    }

    /**
     * Initialize ImageLoader with
     * {@link ImageLoaderConfiguration configuration}.
     *
     * @throws IllegalArgumentException if
     *                                  <b>configuration</b> parameter is null
     */
    private synchronized void setConfiguration(ImageLoaderConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ImageLoaderConfiguration 不能为空");
        }
        // A second call is ignored and the first configuration stays in place.
        if (this.configuration == null) {
            this.configuration = configuration;
        }
    }

    /**
     * Creates each fixed-size pool on first use, and again after a shutdown. Both use unbounded
     * queues, so while a pool runs, extra tasks are queued rather than rejected.
     */
    private void initExecutors() {
        if (taskExecutor == null || taskExecutor.isShutdown()) {
            taskExecutor = new ThreadPoolExecutor(configuration.taskPoolSize,
                    configuration.taskPoolSize, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), configuration.taskThreadFactory);
        }

        if (loadExecutor == null || loadExecutor.isShutdown()) {
            loadExecutor = new ThreadPoolExecutor(configuration.loadPoolSize,
                    configuration.loadPoolSize, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), configuration.loadThreadFactory);
        }
    }

    /**
     * Adds display image task to execution pool.
     *
     * @param uri       Download uri (URLs are supported)
     * @param imageView {@link ImageView} which should display image
     * @throws RuntimeException if ImageLoaderConfiguration was not initialized by
     *                          {@link com.baidu.platformsdk.image.ImageLoader#initialize} method.<br />
     */
    public final void displayImage(String uri, final ImageView imageView) {
        if (configuration == null) {
            throw new RuntimeException("ImageLoaderConfiguration 没有被初始化");
        }

        if (imageView == null) {
            return;
        }

        BitmapProcessor listener = loadingListener;
        final DisplayOptions options = configuration.displayOptions;

        // An empty uri clears the view and forgets its key, so any task still running for this
        // view sees a mismatch and stops.
        if (uri == null || uri.length() == 0) {
            imageViewKeys.remove(imageView.hashCode());
            imageView.setImageBitmap(null);
            return;
        }

        final ImageSize targetSize = createImageSize(imageView);
        final String cacheKey = CacheKeys.buildKey(uri, targetSize, options);
        // The key is recorded before the cache lookup, so a task started earlier for this view now
        // sees a different key and discards its result.
        imageViewKeys.put(imageView.hashCode(), cacheKey);
        //先看内存中，有就显示，不进入异步任务
        Bitmap bmp = configuration.memoryCache.get(cacheKey);
        // A recycled bitmap cannot be drawn, so it counts as a cache miss.
        if (bmp != null && !bmp.isRecycled()) {
            imageView.setImageBitmap(bmp);
        } else {
            initExecutors();
            // The lock is keyed by uri, not by cache key, so different target sizes of the same
            // image also load one at a time.
            final LoadRequest request = new LoadRequest(uri, imageView, targetSize, options, listener,
                    getLock(uri));

            // new Handler() binds to the calling thread's Looper, so results are posted back to
            // that thread. displayImage must therefore run on a thread that has a Looper.
            LoadAndDisplayTask task = new LoadAndDisplayTask(configuration, request, new Handler(),
                    taskExecutor);
            loadExecutor.submit(task);
        }

    }

    /**
     * Width falls back in steps: the layout width, then ImageView's mMaxWidth via reflection, then
     * the configured screen width, then the display metrics; height follows the same steps.
     * MATCH_PARENT and WRAP_CONTENT are negative, so they count as unset. Example: layout params
     * of 0x120 with no max width give screenWidth x 120.
     */
    private ImageSize createImageSize(final ImageView imageView) {
        Resources res = imageView.getContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        int width;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        width = params != null ? params.width : 0;
        if (width <= 0) {
            width = getFieldValue(imageView, "mMaxWidth");
        }
        if (width <= 0) {
            width = configuration.screenWidth;
        }
        if (width <= 0) {
            width = dm.widthPixels;
        }

        int height;
        height = params != null ? params.height : 0;
        if (height <= 0) {
            height = getFieldValue(imageView, "mMaxHeight");
        }

        if (height <= 0) {
            height = configuration.screenHeight;
        }
        if (height <= 0) {
            height = dm.heightPixels;
        }

        return new ImageSize(width, height);
    }

    /**
     * Reads a private int field declared on ImageView. Any failure, or a value outside 1 to
     * Integer.MAX_VALUE - 1, returns 0 so the caller moves on to its next fallback.
     */
    private static int getFieldValue(final Object object, final String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer)field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 如果uri需要异步加载这个imageView，返回cacheKey，否则null
     */
    public final String getLoadedKey(final ImageView imageView) {
        // Returns null if the view has no entry, either because none was set or because it was
        // removed after display or for an empty uri.
        return imageViewKeys.get(imageView.hashCode());
    }

    private ReentrantLock getLock(String uri) {
        ReentrantLock lock = locks.get(uri);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(uri, lock);
        }
        return lock;
    }

    /**
     * The disk cache lives in imagecache/uil-images on external storage. If DiskCache throws,
     * the builder's default disk cache is used instead.
     */
    public static void initialize(Context context) {
        final File imageParent = new File(Environment.getExternalStorageDirectory(), "imagecache");
        ensureDirectory(imageParent);

        final File imageFolder = new File(imageParent, "uil-images");
        ensureDirectory(imageFolder);

        final File cacheDir = imageFolder;

        ImageLoaderConfiguration config = null;
        try {
            ImageLoaderConfiguration.ConfigBuilder builder =
                    new ImageLoaderConfiguration.ConfigBuilder(context);
            builder.diskCache = new DiskCache(cacheDir, new Md5FileNameGenerator());
            config = builder.build();
        } catch (IOException e) {
            config = new ImageLoaderConfiguration.ConfigBuilder(context).build();

            e.printStackTrace();
        }
        // setConfiguration keeps only the first configuration, so calling initialize again does
        // not replace it.
        getInstance().setConfiguration(config);
    }

    /**
     * A plain file at the path is deleted and replaced by a directory; an existing directory is
     * left alone. The boolean results of delete and mkdirs are ignored.
     */
    private static void ensureDirectory(final File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
    }

}
