/*
 * Singleton logger under the tag "Bottom"; isEnabled reports the private enabled field, which
 * starts false and has no setter in this class.
 */
package com.baidu.mobstat;

public class BottomLogger extends BaseLogger {

    private boolean enabled;

    private static BottomLogger instance = new BottomLogger();

    private BottomLogger() {
    }

    public static BottomLogger getInstance() {
        return instance;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getTag() {
        return "Bottom";
    }

}
