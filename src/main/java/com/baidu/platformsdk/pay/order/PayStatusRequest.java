/*
 * Queries the status of a payment for a channel and its order detail. create sets encrypt type 4
 * and act 388 but no request code. parseResponse requires only a numeric Status. Serial, parameter
 * and jump info are copied without any check and wrapped into a PayStatusResult with a nested
 * PayParameterResult.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public final class PayStatusRequest extends PayRequest<PayStatusResult> {

    private PayStatusRequest(Context context, PayChannelItem<?> channel, PayDetail payDetail) {
        super(context, channel, payDetail);
    }

    public static PayStatusRequest create(Context context, PayChannelItem<?> channel, PayDetail payDetail) {
        PayStatusRequest req = new PayStatusRequest(context, channel, payDetail);
        req.setEncryptType(4);
        // Unlike the other payment requests, requestCode is not set here, so it keeps its
        // inherited default.
        req.act = 388;

        return req;
    }

    @Override
    public boolean parseResponse(ProtocolContext context, int errCode, Pair2<String, PayStatusResult> respPair,
            JSONObject contentJs) {
        if (errCode != 0) {
            return true;
        }

        Number status = JsonUtils.getNumber(contentJs, "Status");
        // A missing Status is reported as a format error rather than an absent-field error, and
        // the method returns false.
        if (status == null) {
            respPair.first = getFormatError("Status");
            return false;
        }

        final String serial = JsonUtils.getString(contentJs, "CashOrderSerial");
        final String parameter = JsonUtils.getString(contentJs, "Parameter");
        final String jumpInfo = JsonUtils.getString(contentJs, "JumpInfo");

        PayParameterResult presult = new PayParameterResult();
        presult.serial = serial;
        presult.parameter = parameter;

        PayStatusResult result = new PayStatusResult();
        // The status number is truncated to int.
        result.status = status.intValue();
        result.parameterResult = presult;
        result.jumpInfo = jumpInfo;

        respPair.second = result;

        return true;
    }
}
