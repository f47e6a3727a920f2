/*
 * Static debug logging gated by the enabled flag. The tag/msg methods write to logcat at debug,
 * info, warn or error level only while enabled is true. debug and logInfo just forward to log and
 * info. The methods with no arguments have empty bodies and never produce output.
 */
package com.baidu.platformsdk.utils;

import android.util.Log;

/**
 * SDK 调试日志（静态）。无参的方法只是调用点标记，不输出内容；带 tag/msg 的方法在 {@link #enabled} 为 true 时写入 logcat。
 */
public final class Logger {

    /** 是否输出日志 */
    public static boolean enabled = false;

    private Logger() {
    }

    public static void log() {
    }

    public static void trace() {
    }

    public static void flush() {
    }

    public static void debug() {
    }

    public static void info() {
    }

    public static void d() {
    }

    public static void verbose() {
    }

    public static void logEntry() {
    }

    public static void logCall() {
    }

    public static void logStep() {
    }

    public static void logWarning() {
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" rather than passing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
