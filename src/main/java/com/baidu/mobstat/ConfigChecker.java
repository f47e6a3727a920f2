/*
 * Reads the statistics switches from the app manifest's meta-data, treating any lookup failure as
 * unset.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取应用 manifest 中的统计配置（meta-data）。
 */
public final class ConfigChecker {

    /** 是否跟踪网页（注入跟踪脚本），默认否 */
    static final String META_AUTO_TRACE = "mtj_auto_trace";
    /** 跟踪脚本的下载地址 */
    static final String META_AUTO_TRACE_URL = "mtj_auto_trace_url";

    private ConfigChecker() {
    }

    public static boolean isAutoTraceEnabled(Context context) {
        ApplicationInfo info = getAppInfo(context);
        // Missing package info, missing meta-data or a missing key all give false.
        return info != null && info.metaData != null && info.metaData.getBoolean(META_AUTO_TRACE, false);
    }

    static String getAutoTraceUrl(Context context) {
        ApplicationInfo info = getAppInfo(context);
        // Null when not configured, which makes FileDownloader skip the download.
        return info == null || info.metaData == null ? null : info.metaData.getString(META_AUTO_TRACE_URL);
    }

    /**
     * Looks up this app's own ApplicationInfo with its meta-data; a null context or an unknown
     * package yields null.
     */
    private static ApplicationInfo getAppInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
