/*
 * Records statistic events through LogStore. When the debug flag is on and a context exists, it
 * also logs posted statistic ids under the "Statistic" tag.
 */
package com.baidu.platform.statistics;

import android.content.Context;
import android.util.Log;

import com.baidu.platform.PlatformManager;
import com.baidu.platformsdk.utils.LogStore;

public final class Statistics
{
    private static Statistics instance;
    /**
     * Starts false in the static block, and logPost prints nothing while it stays false.
     */
    private static boolean debugEnabled;
    
    private Statistics() {
    }
    
    public static Statistics getInstance() {
        if (Statistics.instance != null) {
            return Statistics.instance;
        }
        return new Statistics();
    }
    
    public static void sendStatistic(final Context context, final String event) {
        // Storing and sending the event are left to LogStore for the given context.
        LogStore.getInstance(context).record(event);
    }
    
    public static void logPost(final String str) {
        if (PlatformManager.getInstance().context != null && Statistics.debugEnabled) {
            Log.i("Statistic", "Post: \u8fd0\u8425\u6253\u70b9 : ACT = statisticsid" + str);
        }
    }
    
    static {
        Statistics.instance = null;
        Statistics.debugEnabled = false;
    }
}
