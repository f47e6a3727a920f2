/*
 * Holds one lazily created SdkInfoBuilder for the process. getInfo always returns that same
 * builder, which is created on the first synchronized call.
 */
package com.baidu.platform.info;

public final class SdkInfoHolder
{
    private static SdkInfoHolder instance;
    private SdkInfoBuilder info;
    
    private SdkInfoHolder() {
        this.info = new SdkInfoBuilder();
    }
    
    public static SdkInfoBuilder getInfo() {
        return getInstance().info;
    }
    
    /**
     * Synchronized so that concurrent first calls still create only one holder.
     */
    private static synchronized SdkInfoHolder getInstance() {
        if (SdkInfoHolder.instance == null) {
            SdkInfoHolder.instance = new SdkInfoHolder();
        }
        return SdkInfoHolder.instance;
    }
}
