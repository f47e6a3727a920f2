/*
 * Requests act 300 with encrypt type 4, sending only the platform type, and returns the whole
 * reply object once it holds a non-empty PaymentChannel string.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentChannelRequest
        extends ProtocolRequest<JSONObject> {

    private PaymentChannelRequest(Context ctx, String url, 
            ProtocolContext config) {
        super(ctx, url, config);
    }

    public static PaymentChannelRequest createPaymentChannelRequest(
            Context ctx) {
        PaymentChannelRequest pcrq = new PaymentChannelRequest(ctx, 
                AppConfig.cashCallUrl, ProtocolContext.getInstance());
        pcrq.act = 300;
        pcrq.setEncryptType(4);
        return pcrq;
    }
    
    @Override
    public final boolean parseResponse(ProtocolContext ctx, 
            int code, Pair2<String, JSONObject> respDes, JSONObject data) {
        // Non-zero codes return true with respDes untouched.
        if (code != 0) {
            return true;
        }

        String paymentChannel = JsonUtils.getString(
                data, "PaymentChannel");
        if (TextUtils.isEmpty(paymentChannel)) {
            respDes.first = getAbsentError("PaymentChannel");
            return false;
        }
        // Only PaymentChannel is checked; callers get the full data object, so its other keys are
        // not validated here.
        respDes.second = data;
        return true;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext ctx) throws JSONException {
        JSONObject json = new JSONObject();
        // The platform type is sent as text through String.valueOf rather than as a JSON number.
        json.put("AccountPreferType", String.valueOf(ctx.getPlatformType()));
        return json;
    }

    @Override
    public final String getUrl() {
        // Same URL rule as the other cash requests.
        if (!TextUtils.isEmpty(AppConfig.cashCallUrl)) {
            return AppConfig.cashCallUrl;
        }
        return super.getUrl();
    }
}
