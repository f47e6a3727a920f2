/*
 * Sends an access token and a data string to the operation endpoint. create fills the fields that
 * buildRequestBody later writes, and parseResponse only reports success.
 */
package com.baidu.platform.request;

import android.content.Context;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataRequest extends ProtocolRequest<Void>
{
    private String accessToken;
    private String data;
    
    private DataRequest(final Context context) {
        super(context, AppConfig.resolveUrl("https://mg.baidu.com/operation/game/call"), ProtocolContext.getInstance());
    }
    
    /**
     * This factory is the only way to get an instance, since the constructor is private. It sets
     * the act code and encryption type along with the two body fields.
     */
    public static DataRequest create(final Context context, final String accessToken, final String data) {
        final DataRequest dataRequest = new DataRequest(context);
        dataRequest.act = 201;
        dataRequest.setEncryptType(4);
        dataRequest.accessToken = accessToken;
        dataRequest.data = data;
        return dataRequest;
    }
    
    @Override
    public final boolean parseResponse(final ProtocolContext protocolContext, final int resultCode, final Pair2<String, Void> result, final JSONObject jsonObject) {
        super.parseResponse(protocolContext, resultCode, result, jsonObject);
        // Only result code 0 sets result.first to "ok"; other codes leave whatever the base parse
        // set. The method returns true in every case and never fills result.second, which is Void.
        if (resultCode == 0) {
            result.first = "ok";
        }
        return true;
    }
    
    @Override
    public final JSONObject buildRequestBody(final ProtocolContext protocolContext) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken", this.accessToken);
        jsonObject.put("Data", this.data);
        return jsonObject;
    }
}
