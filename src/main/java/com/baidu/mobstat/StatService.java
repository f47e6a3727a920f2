/*
 * Public entry point of the statistics module. Setters store application fields in BDStatCore's
 * header, and some also record a matching event. start registers lifecycle callbacks that forward
 * resume and pause to AutoTracker, and it records a one-time start event. Because the start event
 * needs the appKey header, setAppKey must run before start for the event to be recorded. A later
 * start call records it once the key is set.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计的入口：记录应用信息、用户与推送 id，并在 start 时开始跟踪应用的界面（AutoTracker）。
 */
public final class StatService {

    /**
     * The application whose lifecycle callbacks were last registered; this guards against
     * registering twice.
     */
    private static Application trackedApp;
    /**
     * The application for which the start event has already been recorded.
     */
    private static Application startRecordedApp;

    private StatService() {
    }

    /**
     * 开始统计：注册界面生命周期回调，由 AutoTracker 跟踪每个界面的进入与离开；同一应用重复调用只注册一次。
     * 启动事件每个应用只记一次，记在 appKey 已设置后的调用上，使它带着应用信息。
     */
    public static synchronized void start(Context context) {
        if (context == null) {
            return;
        }
        // Any context of the app maps to the same Application, so activity and application
        // contexts are deduplicated together.
        Application app = (Application) context.getApplicationContext();
        // This is an identity check, so a second call with the same application registers nothing;
        // only resume and pause are forwarded.
        if (trackedApp != app) {
            trackedApp = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    AutoTracker.getInstance().onActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    AutoTracker.getInstance().onActivityPaused(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        // For example, calling start before setAppKey registers the callbacks but records no start
        // event; calling start again after setAppKey records it once.
        if (startRecordedApp != app && BDStatCore.instance().hasHeader("appKey")) {
            startRecordedApp = app;
            recordEvent(app, "start", null, null);
        }
    }

    /**
     * appKey 为空时 AutoTracker 不跟踪界面
     */
    public static void setAppKey(String appKey) {
        // Passing null removes the appKey header, after which start no longer records a start
        // event.
        BDStatCore.instance().putHeader("appKey", appKey);
        AutoTracker.getInstance().setAppKey(appKey);
    }

    public static void setAppVersionName(Context context, String versionName) {
        BDStatCore.instance().putHeader("appVersion", versionName);
    }

    /**
     * saveChannel 为 true 时把渠道存入本地，下次启动未设置渠道时沿用
     */
    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        // With saveChannel set, the channel is written to private prefs before it is used.
        if (context != null && saveChannel) {
            context.getSharedPreferences("__mtj_stat", Context.MODE_PRIVATE).edit().putString("channel", channel).commit();
        }
        // A null channel falls back to the saved one, while an empty string is kept as given.
        if (channel == null && context != null) {
            channel = context.getSharedPreferences("__mtj_stat", Context.MODE_PRIVATE).getString("channel", null);
        }
        BDStatCore.instance().putHeader("channel", channel);
    }

    /**
     * 设置当前用户，记录一次用户变更事件；用户 id 以 MD5 记录
     */
    public static void setUserId(Context context, String userId) {
        String hashed = null;
        try {
            // The id is hashed as MD5 of its UTF-8 bytes; a null id stays null and removes the
            // userId header.
            hashed = userId == null ? null : HashUtils.Md5Hasher.md5(userId.getBytes("utf-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            BaiduMobStatLogger.getInstance().logError(e);
        }
        BDStatCore.instance().putHeader("userId", hashed);
        // The user event carries the same hash, or JSON null when the id is null.
        recordEvent(context, "user", "userId", hashed);
    }

    /**
     * 记录推送通道的 id
     */
    public static void setPushId(Context context, MtjConfig.PushPlatform platform, String pushId) {
        if (platform == null) {
            return;
        }
        // The header key is push_ plus the lowercased enum name, so BAIDUYUN gives push_baiduyun;
        // a null id removes it.
        BDStatCore.instance().putHeader("push_" + platform.name().toLowerCase(), pushId);
        // The event key uses the enum name unchanged, so it is BAIDUYUN.
        recordEvent(context, "push", platform.name(), pushId);
    }

    /**
     * Builds a small typed event with the current time and an optional key. A null value is stored
     * as JSON null, so the key stays present.
     */
    private static void recordEvent(Context context, String type, String key, String value) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            event.put("time", System.currentTimeMillis());
            if (key != null) {
                event.put(key, value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            // On a JSON error nothing is recorded.
            return;
        }
        BDStatCore.instance().record(context, event);
    }
}
