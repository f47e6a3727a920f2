/*
 * Sends an access token and a phone number under act 10, optionally with a security code. The
 * three public factories differ only in the SecurityType they fix ("1", "2" or none), and all of
 * them go through build, which sets encryption type 4. When no type was given, buildRequestBody
 * writes SecurityType "0" and leaves out SecurityCode. parseResponse sets the result's first slot
 * to an empty string when the error code is 0.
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

public final class PhoneNumberRequest extends ProtocolRequest<Void> {

    private PhoneNumberRequest(Context context, String gameCallUrl, ProtocolContext mgr) {
        super(context, gameCallUrl, mgr);
    }

    private String accessToken;
    /**
     * A null value means no security step. build is the only writer, and createPlain passes null
     * for both the type and the code.
     */
    private String securityType = null;
    private String securityCode;
    private String phoneNo;

    public static PhoneNumberRequest createSecurityType1(Context context, String accessToken, String phoneNo, String
            securityCode) {
        return build(context, accessToken, phoneNo, "1", securityCode);
    }

    public static PhoneNumberRequest createSecurityType2(Context context, String accessToken, String phoneNo, String
            securityCode) {
        return build(context, accessToken, phoneNo, "2", securityCode);
    }

    public static PhoneNumberRequest createPlain(Context context, String accessToken, String phoneNo) {
        return build(context, accessToken, phoneNo, null, null);
    }

    private static PhoneNumberRequest build(Context context, String accessToken, String phoneNo, String securityType,
            String securityCode) {
        PhoneNumberRequest request = new PhoneNumberRequest(context, AppConfig.gameCallUrl, ProtocolContext
                .getInstance());
        request.setEncryptType(4);
        request.act = 10;
        request.accessToken = accessToken;
        request.phoneNo = phoneNo;
        request.securityType = securityType;
        request.securityCode = securityCode;
        return request;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("PhoneNo", phoneNo);
        // For createSecurityType1, the body holds AccessToken, PhoneNo, SecurityType "1" and
        // SecurityCode. A null securityCode with a non-null type drops the SecurityCode key,
        // because JSONObject.put removes a key when the value is null.
        if (securityType == null) {
            body.put("SecurityType", "0");
        } else {
            body.put("SecurityType", securityType);
            body.put("SecurityCode", securityCode);
        }
        return body;
    }

    @Override
    public boolean parseResponse(ProtocolContext protocolContext, int errorCode, Pair2<String, Void> result,
            JSONObject resultObject) {
        super.parseResponse(protocolContext, errorCode, result, resultObject);
        if (errorCode == 0) {
            result.first = "";
        }
        // Returns true whatever the error code; a failure is left in whatever state the base
        // parseResponse put result in.
        return true;
    }

    @Override
    public String getUrl() {
        // The static URL is read again on each call, and a null or empty value falls back to the
        // base class URL.
        if (!TextUtils.isEmpty(AppConfig.gameCallUrl)) {
            return AppConfig.gameCallUrl;
        } else {
            return super.getUrl();
        }
    }
}
