/*
 * Stores when the tracking script was last downloaded and how often it may be fetched, in a
 * private SharedPreferences file.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统计的本地设置（SharedPreferences）：跟踪脚本上次下载的时间与下载间隔。
 */
public final class BasicStoreTools {

    private static final String PREFS = "__mtj_basic";
    private static final String KEY_FETCH_TIME = "autotrace_js_fetch_time";
    private static final String KEY_FETCH_INTERVAL = "autotrace_js_fetch_interval";
    /** 默认下载间隔：一天 */
    private static final long DEFAULT_FETCH_INTERVAL = 24L * 60 * 60 * 1000;

    private static final BasicStoreTools instance = new BasicStoreTools();

    private BasicStoreTools() {
    }

    public static BasicStoreTools getInstance() {
        return instance;
    }

    public long getAutoTraceTrackJsFetchTime(Context context) {
        // A value of 0 means the script has never been fetched.
        return prefs(context).getLong(KEY_FETCH_TIME, 0L);
    }

    void setAutoTraceTrackJsFetchTime(Context context, long time) {
        // commit writes synchronously, so the time is on disk before FileDownloader.download
        // returns true.
        prefs(context).edit().putLong(KEY_FETCH_TIME, time).commit();
    }

    public long getAutoTraceTrackJsFetchInterval(Context context) {
        // Falls back to one day when no interval is stored.
        return prefs(context).getLong(KEY_FETCH_INTERVAL, DEFAULT_FETCH_INTERVAL);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
