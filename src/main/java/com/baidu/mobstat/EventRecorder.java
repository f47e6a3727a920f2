/*
 * Builds a click event from the view, page and web-path details and appends it through BDStatCore,
 * which adds the application header.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录一次控件点击（含点击位置和网页内路径）。
 */
public final class EventRecorder {

    private static final EventRecorder instance = new EventRecorder();

    private EventRecorder() {
    }

    public static EventRecorder getInstance() {
        return instance;
    }

    /**
     * position, path and any null string argument are simply absent from the stored event.
     */
    public void record(Context context, String page, String name, int count, long time, String pageName,
            JSONArray path, String customPage, JSONArray ods, String viewName, Map<String, String> props,
            JSONObject position, String jsPath) {
        JSONObject event = new JSONObject();
        try {
            // The type "click" tells these entries apart from BDStatCore.onEvent entries, which
            // use "event".
            event.put("type", "click");
            event.put("page", page);
            event.put("name", name);
            event.put("count", count);
            event.put("time", time);
            event.put("pageName", pageName);
            event.putOpt("path", path);
            event.put("customPage", customPage);
            event.putOpt("ods", ods);
            event.put("viewName", viewName);
            if (props != null) {
                event.put("props", new JSONObject(props));
            }
            event.putOpt("position", position);
            event.put("jsPath", jsPath);
        } catch (JSONException e) {
            BaiduMobStatLogger.getInstance().logError(e);
            // A JSON error drops the click rather than recording a partial event.
            return;
        }
        BDStatCore.instance().record(context, event);
    }
}
