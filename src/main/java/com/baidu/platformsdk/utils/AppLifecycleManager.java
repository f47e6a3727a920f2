/*
 * Keeps one eagerly created instance behind getInstance. register accepts an Application and does
 * nothing with it, so repeated calls have no effect.
 */
package com.baidu.platformsdk.utils;

import android.app.Application;

/**
 * initApplication 时交给它游戏的 Application。SDK 不从 Activity 生命周期中读取任何状态，所以不登记回调。
 */
public final class AppLifecycleManager {

    private static final AppLifecycleManager INSTANCE = new AppLifecycleManager();

    private AppLifecycleManager() {
    }

    public static AppLifecycleManager getInstance() {
        return INSTANCE;
    }

    public void register(Application app) {
    }
}
