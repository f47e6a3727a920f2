package com.baidu.mobstat;

/**
 * Tag "MobStatTrace"; off unless the flag is set.
 */
public class TraceLogger extends BaseLogger {

    private boolean enabled;

    private static TraceLogger instance = new TraceLogger();

    private TraceLogger() {
    }

    public static TraceLogger getInstance() {
        return instance;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getTag() {
        return "MobStatTrace";
    }

}
