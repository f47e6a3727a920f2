/*
 * Schedules and cancels a one-shot alarm that starts BDPlatformService with the tick action once
 * keepAliveInterval milliseconds of elapsed realtime have passed. Scheduling and cancelling build
 * the same intent with request code 0, so their PendingIntents match. isAppOnTop reports whether
 * this package owns the top task.
 */
package com.baidu.platformsdk.config;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.platformsdk.BDPlatformService;

public final class KeepAlive {
    /**
     * Milliseconds; 1800000 is 30 minutes. InitRequest replaces it with a positive KeepAliveTime
     * from the server.
     */
    public static long keepAliveInterval = 1800000;

    public static void scheduleKeepAlive(Context context) {
        setKeepAliveAlarm(context);
    }

    public static void cancelKeepAlive(Context context) {
        // Building a matching PendingIntent with FLAG_CANCEL_CURRENT and then cancelling it, both
        // the intent and the alarm, removes any pending tick.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, buildTickIntent(context), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.cancel();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }

    private static Intent buildTickIntent(Context context) {
        Intent tickIntent = new Intent();
        tickIntent.setAction("com.baidu.platformsdk.BDPlatformService.tick");
        tickIntent.setClass(context, BDPlatformService.class);
        return tickIntent;
    }

    public static void setKeepAliveAlarm(Context context) {
        Log.d("BDGameSDKLog", "启动心跳");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getService(context, 0, buildTickIntent(context), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device. set is one-shot and replaces an earlier alarm
        // with the same PendingIntent, so repeated calls never stack.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + keepAliveInterval, intent);
    }

    public static boolean isAppOnTop(Context ctx) {
        // 没有任务（只剩后台服务）时 getRunningTasks 返回空表
        java.util.List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        // Only the first task is inspected, and a missing top activity counts as not on top.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        ComponentName topActivity = tasks.get(0).topActivity;
        if (ctx.getPackageName().equals(topActivity.getPackageName())) {
            return true;
        }
        return false;
    }
}
