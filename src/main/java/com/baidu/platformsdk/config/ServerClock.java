package com.baidu.platformsdk.config;

import android.os.SystemClock;

public final class ServerClock {
    private static long lastSyncElapsed;
    private static long lastSyncWall;
    private static long serverTime = 0;

    public static synchronized void syncServerTime(long serverTime2) {
        synchronized (ServerClock.class) {
            serverTime = serverTime2;
            lastSyncElapsed = SystemClock.elapsedRealtime();
            lastSyncWall = System.currentTimeMillis();
        }
    }

    public static synchronized long currentServerTime() {
        long j;
        synchronized (ServerClock.class) {
            j = 0 == serverTime ? System.currentTimeMillis() : (SystemClock.elapsedRealtime() - lastSyncElapsed) + serverTime;
        }
        return j;
    }

    public static synchronized long toServerTime(long elapsedMilli) {
        long j;
        synchronized (ServerClock.class) {
            if (0 == serverTime) {
                j = System.currentTimeMillis();
            } else {
                j = (elapsedMilli - lastSyncElapsed) + serverTime;
            }
        }
        return j;
    }
}
