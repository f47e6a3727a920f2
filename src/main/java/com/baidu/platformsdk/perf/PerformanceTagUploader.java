/*
 * Builds and interprets the network request that carries a batch of performance tags. `create`
 * configures the request around a tag list. `buildRequestBody` sorts that list and serializes each
 * tag under TAGLIST, and `parseResponse` reacts to the server's code.
 */
package com.baidu.platformsdk.perf;

import android.content.Context;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PerformanceTagUploader extends ProtocolRequest<Void> {
    private List<PerformanceTag> tags;

    private PerformanceTagUploader(Context context) {
        super(context, AppConfig.memberUnionCallUrl, ProtocolContext.getInstance());
    }

    /**
     * Keeps the caller's list itself, so the sort in `buildRequestBody` reorders that list in
     * place.
     */
    public static PerformanceTagUploader create(Context context, List<PerformanceTag> list) {
        PerformanceTagUploader uploader = new PerformanceTagUploader(context);
        uploader.act = 40;
        uploader.setEncryptType(0);
        uploader.tags = list;
        return uploader;
    }

    @Override
    public final boolean parseResponse(ProtocolContext context, int errorCode, Pair2<String, Void> respDes, JSONObject json) {
        super.parseResponse(context, errorCode, respDes, json);
        if (errorCode == 0) {
            respDes.first = "ok";
        } else if (errorCode == 40100) {
            AppConfig.payToken = null;
            LoginSession.InstanceHolder.instance.clearToken();
        }
        return true;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        // Orders tags by monotonic creation time using `PerformanceTag.compareTo`.
        Collections.sort(tags);
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("VER", "1.0.0");
        JSONArray jsonArray = new JSONArray();
        // Locale.US keeps the digits ASCII whatever the device language is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Read once per request body, so the flag's value when the request is built applies to the
        // whole batch.
        boolean sendStartupTags = FeatureFlags.DefaultHolder.instance.perfOpen;
        for (PerformanceTag tag : tags) {
	    String extendText;
            // Startup tags are only sent when the flag is set
            if (!(tag instanceof StartupTag) || sendStartupTags) {
		// Non-startup tags are always serialized, whatever the flag is.
		jsonArray.put(tag.toJson(simpleDateFormat));
            }
            StringBuilder message = new StringBuilder().append("tag in request. PerformanceTag: ").append(tag instanceof StartupTag).append(", ");
	    if (tag.extend == null) {
		extendText = "null";
	    } else {
		extendText = tag.extend.toString();
	    }
	    
            message = message.append(new StringBuilder().append("id: ").append(tag.id).append(", time: ").append(simpleDateFormat.format(new Date(tag.wallTime))).append(", extend: ").append(extendText).toString());
            Logger.flush();
        }
        jSONObject.put("TAGLIST", jsonArray);
        return jSONObject;
    }
}
