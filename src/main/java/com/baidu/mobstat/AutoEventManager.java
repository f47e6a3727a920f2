/*
 * Records page enter and leave events into BDStatCore. Start remembers the page name and time in
 * the singleton. End builds an event with the elapsed duration and then clears the page, so an end
 * with no prior start records nothing. Only one page is tracked at a time, and a second start
 * overwrites the first.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面进入与离开的记录：进入时记下界面名和时间，离开时记下停留时长。
 */
public final class AutoEventManager {

    private static final AutoEventManager instance = new AutoEventManager();

    /**
     * Null when no page is open; start sets it and a successful end clears it.
     */
    private String currentPage;
    private long pageStartTime;

    private AutoEventManager() {
    }

    public static AutoEventManager getInstance() {
        return instance;
    }

    public static void onAutoTrackEnabled() {
        BottomLogger logger = BottomLogger.getInstance();
        if (logger.isEnabled()) {
            logger.logDebug("auto track enabled");
        }
    }

    /**
     * @param customPage 自定义的界面名，为空时用 Activity 的类名
     */
    public synchronized void trackActivityStart(Activity activity, boolean fragment, String customPage, boolean fromWeb) {
        if (activity == null) {
            return;
        }
        // For example, an empty customPage on an activity of class com.example.MainActivity
        // records the page as that full class name.
        currentPage = TextUtils.isEmpty(customPage) ? activity.getClass().getName() : customPage;
        pageStartTime = System.currentTimeMillis();
        JSONObject event = pageEvent("start", currentPage, fragment);
        try {
            event.put("web", fromWeb);
        } catch (JSONException e) {
            // If the web flag cannot be added, the start event is dropped, but the page and time
            // stay set, so a later end still records.
            return;
        }
        BDStatCore.instance().record(activity, event);
    }

    public synchronized void trackActivityEnd(Activity activity, boolean fragment) {
        if (activity == null || currentPage == null) {
            return;
        }
        JSONObject event = pageEvent("end", currentPage, fragment);
        try {
            // Duration is the number of ms since the last start; a start at 1000 and an end at
            // 4500 give 3500.
            event.put("duration", System.currentTimeMillis() - pageStartTime);
        } catch (JSONException e) {
            return;
        }
        // The page is cleared only after the event is built, so a failed put leaves the page open
        // for another end.
        currentPage = null;
        BDStatCore.instance().record(activity, event);
    }

    /**
     * Builds the fields shared by start and end. A JSON error is logged and the partly filled
     * object is still returned.
     */
    private JSONObject pageEvent(String action, String page, boolean fragment) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "page");
            event.put("action", action);
            event.put("page", page);
            event.put("fragment", fragment);
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            BaiduMobStatLogger.getInstance().logError(e);
        }
        return event;
    }
}
