package com.baidu.platform.util;

import android.util.Log;

import java.util.Hashtable;

public final class Logger
{
    private static Hashtable<String, Logger> loggers;
    private String tag;
    public boolean enabled;
    
    public static Logger getLogger(final String s) {
        Logger logger = Logger.loggers.get(s);
        if (logger == null) {
            logger = new Logger(s);
            Logger.loggers.put(s, logger);
        }
        return logger;
    }
    
    private Logger(final String tag) {
        this.enabled = Constants.enableLog;
        this.tag = tag;
    }
    
    public final void debug(final String s) {
        if (this.enabled) {
            Log.d("[OPlatform]", "{Thread:" + Thread.currentThread().getName() + "}[" + this.tag + ":] " + s);
        }
    }
    
    public final void info(final String s) {
        if (this.enabled) {
            Log.i("[OPlatform]", "{Thread:" + Thread.currentThread().getName() + "}[" + this.tag + ":] " + s);
        }
    }
    
    public final void error(final String s) {
        if (this.enabled) {
            Log.e("[OPlatform]", "{Thread:" + Thread.currentThread().getName() + "}[" + this.tag + ":] " + s);
        }
    }
    
    static {
        Logger.loggers = new Hashtable<String, Logger>();
    }
}
