/*
 * Eager singleton whose init starts the mobstat StatService for the given context; every call to
 * init starts it again.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * mobstat 统计的启动入口
 */
public final class SdkStats {

    private static final SdkStats INSTANCE = new SdkStats();

    private SdkStats() {
    }

    public static SdkStats getInstance() {
        return INSTANCE;
    }

    /** 启动 mobstat 统计 */
    public void init(Context context) {
        StatService.start(context);
    }
}
