/*
 * Parses the AnnounceList array into announcements and later picks those whose time window
 * contains a given moment. parse is the only way to build an instance. It rejects the whole list
 * when any entry is not an object or lacks an id, content, begin time or end time.
 * getAnnouncements then maps each active entry to a PayInfoPair of content and link URL.
 */
package com.baidu.platformsdk.pay.order;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnnouncementList {

    private List<Announcement> announcements;

    private AnnouncementList() {
    }

    public static AnnouncementList parse(JSONObject rootJson) {
        JSONArray announcementJArray = rootJson.optJSONArray("AnnounceList");
        if (announcementJArray != null) {
            final List<Announcement> announcements = new ArrayList<Announcement>();
            for (int i = 0; i < announcementJArray.length(); ++i) {
                try {
                    JSONObject announcementItem = announcementJArray.getJSONObject(i);
                    final String id = announcementItem.optString("AnnounceId");
                    // A single bad entry discards every entry parsed so far: the method returns
                    // null instead of skipping it.
                    if (TextUtils.isEmpty(id)) {
                        return null;
                    }

                    final String content = announcementItem.optString("Content");
                    if (TextUtils.isEmpty(content)) {
                        return null;
                    }

                    // LinkUrl is optional; optString yields an empty string when the key is
                    // missing.
                    final String pageUrl = announcementItem.optString("LinkUrl");
                    final String beginTime = announcementItem.optString("BeginTime");
                    if (TextUtils.isEmpty(beginTime)) {
                        return null;
                    }

                    final String endTime = announcementItem.optString("EndTime");
                    if (TextUtils.isEmpty(endTime)) {
                        return null;
                    }

                    Announcement announcement = new Announcement();
                    announcement.id = id;
                    announcement.content = content;
                    announcement.url = pageUrl;
                    // Times that fail to parse become 0, so a bad begin time opens the window from
                    // the epoch, and a bad end time means the entry is never active for later
                    // times.
                    announcement.beginTime = parseTime(beginTime);
                    announcement.endTime = parseTime(endTime);

                    announcements.add(announcement);
                } catch (JSONException e) {
                    return null;
                }
            }

            final AnnouncementList announcementList = new AnnouncementList();
            announcementList.announcements = announcements;
            return announcementList;
        }

        // A missing or non-array AnnounceList returns null, while an empty array returns a list
        // with no entries.
        return null;
    }

    @SuppressLint("SimpleDateFormat")
    private static long parseTime(String timeStr) {
        // Text must match yyyy-MM-dd HH:mm:ss and is read in the default time zone; a new
        // formatter per call keeps this static method free of shared mutable state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = sdf.parse(timeStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    // announcements whose time window contains the given time
    public List<PayInfoPair> getAnnouncements(long currentTime) {
        // Returns an empty list, never null, when nothing was parsed or nothing is active.
        List<PayInfoPair> infoList = new ArrayList<PayInfoPair>(2);
        if (announcements == null)
            return infoList;
        for (int i = 0; i < announcements.size(); i++) {
            Announcement ann = announcements.get(i);
            // Both ends are inclusive: with begin 1000 and end 2000, currentTime 1000 and 2000
            // match but 2001 does not.
            if (ann.beginTime <= currentTime && ann.endTime >= currentTime) {
                PayInfoPair node = new PayInfoPair();
                node.name = ann.content;
                node.value = ann.url;
                infoList.add(node);
            }
        }
        return infoList;
    }
}
