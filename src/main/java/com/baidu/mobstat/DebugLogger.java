package com.baidu.mobstat;

/**
 * Tag "MobStatDebug"; off unless the flag is set.
 */
public class DebugLogger extends BaseLogger {

    private boolean enabled;

    private static DebugLogger instance = new DebugLogger();

    private DebugLogger() {
    }

    public static DebugLogger getInstance() {
        return instance;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getTag() {
        return "MobStatDebug";
    }

}
