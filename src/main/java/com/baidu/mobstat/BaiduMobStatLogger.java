/*
 * Singleton logger under the tag "BaiduMobStat" whose output is switched by setEnabled; it starts
 * disabled because the boolean field defaults to false.
 */
package com.baidu.mobstat;

public class BaiduMobStatLogger extends BaseLogger {

    private boolean enabled;

    private static BaiduMobStatLogger instance = new BaiduMobStatLogger();

    private BaiduMobStatLogger() {
    }

    public static BaiduMobStatLogger getInstance() {
        return instance;
    }

    public void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getTag() {
        return "BaiduMobStat";
    }

}
