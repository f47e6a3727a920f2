/*
 * Central statistics sink. A singleton keeps a header of application fields, and record appends
 * each event, with a snapshot of that header, as one JSON line to a file in the app's files
 * directory. Setters elsewhere fill the header through putHeader, and event builders such as
 * onEvent, EventRecorder and StatService hand finished JSON objects to record. Header changes and
 * file writes are synchronized on the instance, so lines from different threads are not
 * interleaved.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计记录的核心：保存应用信息（appKey、版本、渠道、用户、推送 id），
 * 把每条事件连同这些信息写成一行 JSON，追加到应用私有目录的日志文件中。
 */
public final class BDStatCore {

    /** 事件日志文件名（应用 files 目录下） */
    public static final String LOG_FILE = "mtj_stat_log";

    private static final BDStatCore instance = new BDStatCore();

    /**
     * Changed only under the instance lock, via putHeader.
     */
    private final JSONObject header = new JSONObject();

    private BDStatCore() {
    }

    public static BDStatCore instance() {
        return instance;
    }

    /**
     * 设置一项应用信息，之后的每条事件都带上它；值为 null 时移除
     */
    synchronized void putHeader(String key, Object value) {
        try {
            if (value == null) {
                header.remove(key);
            } else {
                header.put(key, value);
            }
        } catch (JSONException e) {
            BaiduMobStatLogger.getInstance().logError(e);
        }
    }

    synchronized boolean hasHeader(String key) {
        return header.has(key);
    }

    /**
     * 记录一次自定义事件（如控件点击）
     */
    public void onEvent(Context context, String page, String label, int count, long time, JSONArray path,
            JSONArray ods, String pageName, String curPage, String viewName, Map<String, String> props) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "event");
            event.put("page", page);
            event.put("label", label);
            event.put("count", count);
            event.put("time", time);
            // A null value given to put or putOpt leaves its key out of the event.
            event.putOpt("path", path);
            event.putOpt("ods", ods);
            event.put("pageName", pageName);
            event.put("curPage", curPage);
            event.put("viewName", viewName);
            if (props != null) {
                // The props map becomes a nested JSON object.
                event.put("props", new JSONObject(props));
            }
        } catch (JSONException e) {
            BaiduMobStatLogger.getInstance().logError(e);
            // A failed build records nothing.
            return;
        }
        record(context, event);
    }

    /**
     * 给事件加上应用信息后追加到日志文件
     */
    synchronized void record(Context context, JSONObject event) {
        // Without a context there is no files directory, so the event is dropped silently.
        if (context == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // The header is copied through its JSON text, so later putHeader calls don't change an
            // event already written.
            event.put("header", new JSONObject(header.toString()));
            // Passing true opens the file in append mode, so earlier lines are kept; the file is
            // created if it does not exist.
            out = new FileOutputStream(new File(context.getApplicationContext().getFilesDir(), LOG_FILE), true);
            // Each event is one UTF-8 line ending in a newline, so the file can be read line by
            // line.
            out.write((event.toString() + "\n").getBytes("utf-8"));
            BaiduMobStatLogger.getInstance().logDebug("record: " + event);
        } catch (Exception e) {
            BaiduMobStatLogger.getInstance().logError(e);
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }
}
