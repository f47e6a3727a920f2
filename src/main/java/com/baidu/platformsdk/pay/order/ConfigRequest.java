/*
 * Requests act 370 with encrypt type 0 and hands back the server's JSON data object unchanged.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigRequest
        extends ProtocolRequest<JSONObject> {
 
    private ConfigRequest(Context ctx, String url, 
            ProtocolContext config) {
        super(ctx, url, config);
    }
    
    public static ConfigRequest createConfigRequest(Context ctx) {
        ConfigRequest request = new ConfigRequest(ctx, 
                AppConfig.cashCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(0);
        request.act = 371;
        return request;
    }

    /**
     * Always returns true; data is stored only when the code is 0, so on other codes
     * respDes.second stays as it was.
     */
    @Override
    public final boolean parseResponse(ProtocolContext ctx, 
            int code, Pair2<String, JSONObject> respDes, JSONObject data) {
        if (code == 0) {
            respDes.second = data;
        }
        return true;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        return super.buildRequestBody(ctx);
    }

    /**
     * AppConfig.cashCallUrl is read on each call, so a non-empty value set after construction
     * wins; only an empty one falls back to the superclass URL.
     */
    @Override
    public final String getUrl() {
        if (!TextUtils.isEmpty(AppConfig.cashCallUrl)) {
            return AppConfig.cashCallUrl;
        }
        return super.getUrl();
    }
}
