/*
 * Builds unbounded cached thread pools for background work. Idle threads are reused and new ones
 * are created on demand. The threads are daemons, so they do not keep the process alive.
 */
package com.baidu.platformsdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池
 */
public final class ThreadUtils {

    /**
     * One counter is shared by every pool created here, so thread names run bdp-worker-1,
     * bdp-worker-2 and so on across the whole process.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private ThreadUtils() {
    }

    /**
     * 创建一个按需增减线程的线程池，线程为后台（daemon）线程
     */
    public static ExecutorService createExecutor() {
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "bdp-worker-" + COUNT.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static ExecutorService newExecutor() {
        return createExecutor();
    }
}
