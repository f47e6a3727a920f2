/*
 * Requests a cash payment order for a channel and returns its serial and the URL to jump to.
 * create sets act 355, encrypt type 4 and request code 6. The body is the common PayRequest one,
 * since buildRequestBody is not overridden here. parseResponse accepts a reply only when both
 * CashOrderSerial and JumpURL are non-empty.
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

public final class CashPayRequest extends PayRequest<CashPayResult> {

    private CashPayRequest(Context context, PayChannelItem<?> channel, PayDetail payDetail) {
        super(context, channel, payDetail);
    }

    public static CashPayRequest create(Context context, PayChannelItem<?> channel, PayDetail payDetail) {
        CashPayRequest req = new CashPayRequest(context, channel, payDetail);
        req.act = 355;
        req.setEncryptType(4);
        req.requestCode = 6;

        return req;
    }

    @Override
    public boolean parseResponse(ProtocolContext context, int errCode, Pair2<String, CashPayResult> respPair,
            JSONObject contentJs) {
        // Non-zero error codes pass through as true without a result.
        if (errCode != 0) {
            return true;
        }

        final String serial = JsonUtils.getString(contentJs, "CashOrderSerial");
        // Fields are checked in order, so a reply missing both serial and URL reports only
        // CashOrderSerial.
        if (TextUtils.isEmpty(serial)) {
            respPair.first = getAbsentError("CashOrderSerial");
            return false;
        }

        final String jumpURL = JsonUtils.getString(contentJs, "JumpURL");
        if (TextUtils.isEmpty(jumpURL)) {
            respPair.first = getAbsentError("JumpURL");
            return false;
        }

        final CashPayResult result = new CashPayResult();
        result.serial = serial;
        result.jumpUrl = jumpURL;
        respPair.second = result;

        return true;
    }
}
