/*
 * Parses a JSON array of objects into the list of their non-empty PayChannelId strings, all within
 * the constructor.
 */
package com.baidu.platformsdk.pay.marquee.activity;

import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayChannelList {

    public List<String> channelIds;

    public PayChannelList(String response) {
        parseChannelIds(response);
    }

    private void parseChannelIds(String response) {
        // An empty response leaves channelIds null.
        if (TextUtils.isEmpty(response)) {
            return;
        }

        try {
            // Text that is not a JSON array throws here, before channelIds is assigned, so it also
            // stays null. Elements without a PayChannelId are dropped.
            JSONArray jsonArray = new JSONArray(response);
            if (!JSONObject.NULL.equals(jsonArray)) {
                channelIds = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String channelId = JsonUtils.getString(jsonArray.optJSONObject(i), "PayChannelId");
                    if (!TextUtils.isEmpty(channelId)) {
                        channelIds.add(channelId);
                    }
                }
            }
        } catch (JSONException e) {
            // 解析失败时忽略
        }
    }

}
