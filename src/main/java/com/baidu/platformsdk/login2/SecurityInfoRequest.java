/*
 * Asks the server for an account's security info string, sending only the access token under act
 * 18 with encryption type 4. On error code 0 with a non-empty SecurityInfo field, parseResponse
 * sets the result's first slot to an empty string and its second slot to a new SecurityInfo of
 * type 2. If that field is empty or missing, both slots stay as the base class left them, even
 * though the error code was 0.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SecurityInfoRequest extends ProtocolRequest<SecurityInfo> {

    private SecurityInfoRequest(Context context, String gameCallUrl, ProtocolContext mgr) {
        super(context, gameCallUrl, mgr);
    }

    private String accessToken;

    public static SecurityInfoRequest create(Context context, String accessToken) {
        SecurityInfoRequest request = new SecurityInfoRequest(context, AppConfig.gameCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(4);
        request.act = 18;
        request.accessToken = accessToken;
        return request;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        return body;
    }

    @Override
    public boolean parseResponse(ProtocolContext protocolContext, int errorCode, Pair2<String, SecurityInfo> result,
                                 JSONObject resultObject) {
        super.parseResponse(protocolContext, errorCode, result, resultObject);
        if (errorCode == 0) {
            String securityInfoStr = JsonUtils.getString(resultObject, "SecurityInfo");
            // A successful response with no SecurityInfo text gets no SecurityInfo object, so a
            // caller checking second can find null even on error code 0.
            if (!TextUtils.isEmpty(securityInfoStr)) {
                result.first = "";
                SecurityInfo securityInfo = new SecurityInfo();
                securityInfo.securityInfo = securityInfoStr;
                securityInfo.securityType = 2;
                result.second = securityInfo;
            }
        }
        // Returns true for every error code.
        return true;
    }

    @Override
    public String getUrl() {
        // The static URL is read on each call and falls back to the base class URL when it is null
        // or empty.
        if (!TextUtils.isEmpty(AppConfig.gameCallUrl)) {
            return AppConfig.gameCallUrl;
        } else {
            return super.getUrl();
        }
    }
}
