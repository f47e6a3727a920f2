/*
 * Runs activity prefetching off the calling thread. execute wraps the given Context in an
 * ActivityPrefetch task and submits it to a static executor that all instances share. On that
 * executor the task asks a new ActivityLoader to prefetch for the Context.
 */
package com.baidu.platformsdk.config;

import android.content.Context;

import com.baidu.platformsdk.pay.marquee.activity.ActivityLoader;
import com.baidu.platformsdk.utils.ThreadUtils;

import java.util.concurrent.ExecutorService;

public final class BackgroundTasks {

    protected BackgroundTasks() {
    }

    /**
     * Static, so every BackgroundTasks instance queues its prefetches on this one executor.
     */
    static ExecutorService executor = ThreadUtils.createExecutor();

    /**
     * 在后台线程预取活动数据
     */
    void execute(Context context) {
        executor.submit(new ActivityPrefetch(this, context));
    }

    static final class ActivityPrefetch implements Runnable {
        final Context context;
        final BackgroundTasks backgroundTasks;

        ActivityPrefetch(BackgroundTasks backgroundTasks, Context context) {
            this.backgroundTasks = backgroundTasks;
            this.context = context;
        }

        @Override
        public final void run() {
            // A new loader is created for each run, so no loader state carries over between tasks.
            new ActivityLoader().prefetch(context);
        }
    }
}
