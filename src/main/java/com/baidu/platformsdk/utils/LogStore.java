package com.baidu.platformsdk.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 自身的事件打点：按事件名计数，另记下 H5 页面上报的标签（TagCollector 也是它）。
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

    /** 事件名 → 次数 */
    private final Map<String, Integer> eventCounts = new LinkedHashMap<String, Integer>();
    /** 事件名 → 最近一次的附加信息 */
    private final Map<String, String> eventLabels = new LinkedHashMap<String, String>();
    private final List<String> tags = new ArrayList<String>();

    private LogStore(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** 同一进程只有一个 Application，换了 Application（如测试中）时重建 */
    public static synchronized LogStore getInstance(Context context) {
        Context app = context.getApplicationContext();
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
    public synchronized void record(String event) {
        Integer n = eventCounts.get(event);
        eventCounts.put(event, n == null ? 1 : n + 1);
        Logger.log("LogStore", event);
    }

    /** 记录一次事件及其附加信息 */
    public synchronized void record(String event, String label) {
        eventLabels.put(event, label);
        record(event);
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
    public synchronized void addTag(String tag) {
        tags.add(tag);
    }
}
