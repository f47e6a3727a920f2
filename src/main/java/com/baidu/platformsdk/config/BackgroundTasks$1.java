package com.baidu.platformsdk.config;

import android.content.Context;

import com.baidu.platformsdk.pay.marquee.activity.ActivityLoader;

/**
 * Prefetches activities on a worker thread, using the context it captured.
 */
final class BackgroundTasks$1 implements Runnable {
    final Context context;
    final BackgroundTasks backgroundTasks;

    BackgroundTasks$1(BackgroundTasks backgroundTasks, Context context) {
        this.backgroundTasks = backgroundTasks;
        this.context = context;
    }

    @Override
    public final void run() {
        new ActivityLoader().prefetch(context);
    }
}
