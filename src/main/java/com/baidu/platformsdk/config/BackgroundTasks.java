package com.baidu.platformsdk.config;

import android.content.Context;

import com.baidu.platformsdk.utils.ThreadUtils;

import java.util.concurrent.ExecutorService;

/**
 * Holds a single shared executor for background work.
 */
public final class BackgroundTasks {

    protected BackgroundTasks() {
    }

    static ExecutorService executor = ThreadUtils.createExecutor();

    /**
     * 在后台线程预取活动数据
     */
    void execute(Context context) {
        executor.submit(new BackgroundTasks$1(this, context));
    }

}
