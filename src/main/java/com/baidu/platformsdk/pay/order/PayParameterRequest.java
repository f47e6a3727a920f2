/*
 * Asks the server for the payment parameter string of a channel and for its cash order serial.
 * create sets act 352, encrypt type 4 and request code 4, and the body is the common PayRequest
 * one. A reply succeeds only when both CashOrderSerial and Parameter are non-empty, which gives a
 * PayParameterResult.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public final class PayParameterRequest extends PayRequest<PayParameterResult> {

    private PayParameterRequest(Context context, PayChannelItem<?> channel, PayDetail payDetail) {
        super(context, channel, payDetail);
    }

    public static PayParameterRequest create(Context context, PayChannelItem<?> channel, PayDetail payDetail) {
        PayParameterRequest req = new PayParameterRequest(context, channel, payDetail);
        req.act = 352;
        req.setEncryptType(4);
        req.requestCode = 4;

        return req;
    }

    @Override
    public boolean parseResponse(ProtocolContext context, int errCode, Pair2<String, PayParameterResult> respPair,
            JSONObject contentJs) {
        // Non-zero error codes return true and leave the result unset.
        if (errCode != 0) {
            return true;
        }

        final String serial = JsonUtils.getString(contentJs, "CashOrderSerial");
        if (TextUtils.isEmpty(serial)) {
            respPair.first = getAbsentError("CashOrderSerial");
            return false;
        }

        // Parameter is kept as opaque text and handed on unchanged; it is checked only after the
        // serial.
        final String parameter = JsonUtils.getString(contentJs, "Parameter");
        if (TextUtils.isEmpty(parameter)) {
            respPair.first = getAbsentError("Parameter");
            return false;
        }

        final PayParameterResult result = new PayParameterResult();
        result.serial = serial;
        result.parameter = parameter;
        respPair.second = result;

        return true;
    }
}
