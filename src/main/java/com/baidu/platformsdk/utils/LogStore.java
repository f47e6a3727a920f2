/*
 * Turns SDK events and page tags into debug log lines under the tag LogStore, so they appear only
 * while Logger.enabled is true and are kept nowhere. One instance per process holds the
 * application context. The static app fields sit beside it for other code to fill and read. The
 * many event methods are aliases that all end in record.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * SDK 自身的事件打点：事件名与 H5 页面上报的标签只写入调试日志（Logger），不保留（TagCollector 也是它）。
 * 进程内只有一个实例，持有 Application Context。
 */
public final class LogStore {

    /** 打点附带的应用信息，由 AccountManager.init 填写 */
    public static String appKey;
    public static String appVersion;
    public static String channel;
    public static String deviceId;

    private static LogStore instance;

    public final Context context;

    private LogStore(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the context passed in when getApplicationContext returns null.
        this.context = app != null ? app : context;
    }

    /** 同一进程只有一个 Application，换了 Application（如测试中）时重建 */
    public static synchronized LogStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The check compares the two contexts by identity. When the new application context is
        // null, the existing instance is kept. Because the method is synchronized, two first
        // callers cannot create two instances.
        if (instance == null || (app != null && app != instance.context)) {
            instance = new LogStore(context);
        }
        return instance;
    }

    public static LogStore forContext(Context context) {
        return getInstance(context);
    }

    public static String readDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /** 记录一次事件 */
    public void record(String event) {
        Logger.log("LogStore", event);
    }

    /** 记录一次事件及其附加信息 */
    public void record(String event, String label) {
        // For example record("pay", "fail") logs "pay fail".
        Logger.log("LogStore", event + " " + label);
    }

    public void logEvent(String event) {
        record(event);
    }

    public void addEvent(String event) {
        record(event);
    }

    public void onEvent(String event) {
        record(event);
    }

    public void event(String event) {
        record(event);
    }

    /** 记录 H5 页面上报的标签 */
    public void addTag(String tag) {
        Logger.log("LogStore", tag);
    }
}
