/*
 * Base for tagged loggers that write through android.util.Log: each public method picks a level
 * and appends the throwable's stack trace to the message. printLog drops the line unless the
 * subclass reports itself enabled and the level reaches the shared minimum.
 */
package com.baidu.mobstat;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public abstract class BaseLogger {

    /**
     * Shared by every subclass; Log levels rise from VERBOSE to ERROR, so setting this to Log.WARN
     * drops verbose, debug and info lines.
     */
    public static int logLevel = Log.VERBOSE;

    public abstract boolean isEnabled();

    public abstract String getTag();

    public void logVerbose(String message, Throwable e) {
        // With a null throwable the message still gains a trailing newline, because stackTraceOf
        // returns an empty string.
        printLog(Log.VERBOSE, message + '\n' + stackTraceOf(e));
    }

    public void logDebug(String message) {
        printLog(Log.DEBUG, message);
    }

    public void logDebug(Throwable e) {
        printLog(Log.DEBUG, stackTraceOf(e));
    }

    public void logDebug(String message, Throwable e) {
        printLog(Log.DEBUG, message + '\n' + stackTraceOf(e));
    }

    public void logInfo(String message, Throwable e) {
        printLog(Log.INFO, message + '\n' + stackTraceOf(e));
    }

    public void logWarn(String message) {
        printLog(Log.WARN, message);
    }

    public void logWarn(Throwable e) {
        printLog(Log.WARN, stackTraceOf(e));
    }

    public void logError(String message) {
        printLog(Log.ERROR, message);
    }

    public void logError(Throwable e) {
        printLog(Log.ERROR, stackTraceOf(e));
    }

    public void logError(String message, Throwable e) {
        printLog(Log.ERROR, message + '\n' + stackTraceOf(e));
    }

    // 异常链中含 UnknownHostException 时不输出堆栈
    private String stackTraceOf(Throwable e) {

        if (e == null)
            return "";

        // Walks the whole cause chain, so a host lookup failure wrapped in another exception also
        // suppresses the trace; the message itself still prints.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException)
                return "";
        }

        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);

        return writer.toString();
    }

    private void printLog(int logLevel, String message) {

        if (!isEnabled())
            return;

        if (logLevel < BaseLogger.logLevel)
            return;

        Log.println(logLevel, getTag(), message);
    }

}
