/*
 * Checks that ServerClock keeps server time running from the last sync on elapsed realtime. For
 * example, after syncing 1,000,000, a 2500 ms advance reads 1,002,500, and toServerTime adds the
 * 700 ms since the sync.
 */
package com.baidu.platformsdk.config;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServerClockTest {

    @Test
    public void serverTimeRunsOnFromTheLastSync() {
        ServerClock.syncServerTime(1_000_000L);
        long synced = SystemClock.elapsedRealtime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        assertEquals(1_002_500L, ServerClock.currentServerTime());
        assertEquals(1_000_000L + 700, ServerClock.toServerTime(synced + 700));
    }
}
