package com.baidu.platformsdk.config;

import com.baidu.platformsdk.utils.ThreadUtils;

import java.util.concurrent.ExecutorService;

/**
 * Holds a single shared executor for background work.
 */
public final class BackgroundTasks {

    protected BackgroundTasks() {
    }

    static ExecutorService executor = ThreadUtils.createExecutor();

}
