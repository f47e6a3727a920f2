/*
 * Estimates server time as the last synced server timestamp plus the monotonic time elapsed since
 * then, so changes to the device clock do not skew it. Until syncServerTime stores a non-zero
 * time, both readers return the device wall clock.
 */
package com.baidu.platformsdk.config;

import android.os.SystemClock;

public final class ServerClock {
    private static long lastSyncElapsed;
    private static long lastSyncWall;
    private static long serverTime = 0;

    public static synchronized void syncServerTime(long time) {
        synchronized (ServerClock.class) {
            serverTime = time;
            lastSyncElapsed = SystemClock.elapsedRealtime();
            lastSyncWall = System.currentTimeMillis();
        }
    }

    public static synchronized long currentServerTime() {
        long result;
        synchronized (ServerClock.class) {
            // Example: synced to 1,000,000 at elapsed 5,000; at elapsed 8,000 this returns
            // 1,003,000.
            result = 0 == serverTime ? System.currentTimeMillis() : (SystemClock.elapsedRealtime() - lastSyncElapsed) + serverTime;
        }
        return result;
    }

    public static synchronized long toServerTime(long elapsedMilli) {
        long result;
        synchronized (ServerClock.class) {
            if (0 == serverTime) {
                result = System.currentTimeMillis();
            } else {
                result = (elapsedMilli - lastSyncElapsed) + serverTime;
            }
        }
        return result;
    }
}
