/*
 * Provides named loggers cached in a static Hashtable, so getLogger returns the same instance for
 * the same name. Messages go to the Android log under one fixed tag, prefixed with the thread name
 * and the logger's own name.
 */
package com.baidu.platform.util;

import android.util.Log;

import java.util.Hashtable;

public final class Logger
{
    private static Hashtable<String, Logger> loggers;
    private String tag;
    public boolean enabled;
    
    public static Logger getLogger(final String name) {
        Logger logger = Logger.loggers.get(name);
        if (logger == null) {
            logger = new Logger(name);
            Logger.loggers.put(name, logger);
        }
        return logger;
    }
    
    private Logger(final String tag) {
        // Copies Constants.enableLog at creation, so changing that flag later does not affect
        // loggers already made. enabled itself is public and can be set directly.
        this.enabled = Constants.enableLog;
        this.tag = tag;
    }
    
    public final void debug(final String message) {
        if (this.enabled) {
            Log.d("[OPlatform]", "{Thread:" + Thread.currentThread().getName() + "}[" + this.tag + ":] " + message);
        }
    }
    
    public final void info(final String message) {
        if (this.enabled) {
            Log.i("[OPlatform]", "{Thread:" + Thread.currentThread().getName() + "}[" + this.tag + ":] " + message);
        }
    }
    
    public final void error(final String message) {
        if (this.enabled) {
            Log.e("[OPlatform]", "{Thread:" + Thread.currentThread().getName() + "}[" + this.tag + ":] " + message);
        }
    }
    
    static {
        Logger.loggers = new Hashtable<String, Logger>();
    }
}
