/*
 * Sends one access token to the game-call endpoint and reads back only whether the call succeeded.
 * The private constructor leaves the static create method as the only way to build one: it sets
 * encryption type 4 and act 9 and stores the token, which buildRequestBody later writes under the
 * AccessToken key. parseResponse runs the base handling first and then, for error code 0, sets the
 * result's first slot to an empty string.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessTokenRequest extends ProtocolRequest<Void> {

    private AccessTokenRequest(Context context, String shortSdkUrl, ProtocolContext mgr) {
        super(context, shortSdkUrl, mgr);
    }

    private String accessToken;

    public static AccessTokenRequest create(Context context, String accessToken) {
        AccessTokenRequest request = new AccessTokenRequest(context, AppConfig.gameCallUrl, ProtocolContext
                .getInstance());
        request.setEncryptType(4);
        request.act = 9;
        request.accessToken = accessToken;
        return request;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        // A null token removes the AccessToken key rather than storing null, because
        // JSONObject.put with a null value removes the mapping, so the body is then an empty
        // object.
        body.put("AccessToken", accessToken);
        return body;
    }

    @Override
    public boolean parseResponse(ProtocolContext protocolContext, int errorCode, Pair2<String, Void> result,
            JSONObject resultObject) {
        super.parseResponse(protocolContext, errorCode, result, resultObject);
        if (errorCode == 0) {
            result.first = "";
        }
        // Returns true whatever the error code, so a failure shows only in what the base
        // parseResponse left in result.
        return true;
    }

    @Override
    public String getUrl() {
        // AppConfig.gameCallUrl is read again on every call rather than taken from the
        // constructor, so a value changed after create still takes effect; a null or empty value
        // falls back to the base class URL.
        if (!TextUtils.isEmpty(AppConfig.gameCallUrl)) {
            return AppConfig.gameCallUrl;
        } else {
            return super.getUrl();
        }
    }
}
