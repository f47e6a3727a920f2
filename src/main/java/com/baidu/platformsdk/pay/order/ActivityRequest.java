/*
 * Fetches the activity list and the activity extra data for an access token, and turns the JSON
 * reply into an ActivityResponse. Callers get an instance only through create, which sets the cash
 * call URL, encrypt type 4 and act code 374. buildRequestBody then sends the token alone.
 * parseResponse fills respPair.second only when the error code is zero.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityRequest extends ProtocolRequest<ActivityResponse> {

    private String accessToken;

    private ActivityRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static ActivityRequest create(Context context, String accessToken) {
        ActivityRequest req = new ActivityRequest(context, AppConfig.cashCallUrl, ProtocolContext.getInstance());
        req.setEncryptType(4);
        req.act = 374;
        req.accessToken = accessToken;
        return req;
    }

    @Override
    public boolean parseResponse(ProtocolContext context, int errCode, Pair2<String, ActivityResponse> respPair,
            JSONObject contentJs) {
        // A non-zero error code returns true and leaves respPair.second untouched, so the caller
        // judges the reply by the code alone.
        if (errCode != 0) {
            return true;
        }

        final ActivityResponse resp = new ActivityResponse();

        // activity list
        final JSONArray array = JsonUtils.getJSONArray(contentJs, "ActivityList");
        // When getJSONArray yields null, resp.activities stays null rather than an empty list; an
        // empty array gives an empty list.
        if (array != null) {
            List<ActivityItem> activities = new ArrayList<ActivityItem>();

            for (int i = 0; i < array.length(); ++i) {
                JSONObject jsonAction = array.optJSONObject(i);
                // Entries that are not objects, or whose ActivityId is empty, are skipped rather
                // than treated as errors; name and URL may be empty.
                if (jsonAction == null) {
                    continue;
                }

                final String id = JsonUtils.getString(jsonAction, "ActivityId");
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                final String name = JsonUtils.getString(jsonAction, "ActivityMsg");
                final String value = JsonUtils.getString(jsonAction, "ActivityUrl");

                ActivityItem item = new ActivityItem();
                item.id = id;
                item.name = name;
                item.value = value;
                activities.add(item);
            }

            resp.activities = activities;
        }

        // ActivityInfo is kept only when it is a JSON object; a missing key, JSON null or any
        // other type leaves extraData null.
        Object actionString = contentJs.opt("ActivityInfo");

        JSONObject extraData = null;
        if (actionString != null && !JSONObject.NULL.equals(actionString)) {
            if (actionString instanceof JSONObject) {
                extraData = JSONObject.class.cast(actionString);
            }
        }

        // An ActionList is attached even when extraData is null, so activityInfo is set on every
        // successful parse.
        ActionList actionList = new ActionList();
        actionList.extraData = extraData;
        resp.activityInfo = actionList;

        respPair.second = resp;

        return true;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject content = new JSONObject();
        content.put("AccessToken", accessToken);
        return content;
    }

    @Override
    public String getUrl() {
        // The configured cash call URL wins whenever it is non-empty; the base class URL is only
        // the fallback.
        if (!TextUtils.isEmpty(AppConfig.cashCallUrl))
            return AppConfig.cashCallUrl;
        else
            return super.getUrl();
    }

}
