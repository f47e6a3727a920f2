/*
 * Global 500 ms click throttle; every call, allowed or not, restarts the window.
 */
package com.baidu.platformsdk.utils;

/**
 * 点击节流
 */
public final class ClickThrottle {

    /** 上次点击时间 */
    private static long lastClickTime = 0;

    /**
     * 是否允许本次点击
     * 
     * @return 距上次点击的时间间隔大于500ms时返回true
     */
    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();

        if (Math.abs(now - lastClickTime) > 500) {
            lastClickTime = now;
            return true;
        } else {
            // Example: clicks at t=1000, 1300 and 1700 give true, false, false, because each
            // rejected click also moves lastClickTime forward.
            lastClickTime = now;
            return false;
        }
    }
}
