/*
 * Creates a payment call (act 354, encrypt type 4, request code 7) whose body comes unchanged from
 * PayRequest and whose reply must carry a cash order serial and a jump URL. Both strings are
 * copied into a JumpUrlResult, and the URL is passed on as received, with no check of its form.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public final class JumpUrlPayRequest extends PayRequest<JumpUrlResult> {

    private JumpUrlPayRequest(Context ctx, PayChannelItem<?> payChannel,
                              PayDetail order) {
        super(ctx, payChannel, order);
    }

    public static JumpUrlPayRequest createJumpUrlRequest(Context ctx, PayChannelItem<?> payChannel,
                                                         PayDetail order) {
        JumpUrlPayRequest jumpUrlPayRequest = new JumpUrlPayRequest(ctx, payChannel, order);
        jumpUrlPayRequest.act = 354;
        jumpUrlPayRequest.setEncryptType(4);
        jumpUrlPayRequest.requestCode = 7;
        return jumpUrlPayRequest;
    }

    @Override
    public final boolean parseResponse(ProtocolContext ctx, int code, Pair2<String, JumpUrlResult> respDes, JSONObject resp) {
        // Non-zero codes return true with respDes untouched; on code 0 a missing or empty field
        // sets respDes.first and returns false, checking the serial before the URL.
        if (code != 0) {
            return true;
        }

        String cashOrderSerial = JsonUtils.getString(
                resp, "CashOrderSerial");
        if (TextUtils.isEmpty(cashOrderSerial)) {
            respDes.first = getAbsentError(
                    "CashOrderSerial");
            return false;
        }

        String jumpUrl = JsonUtils.getString(resp, "JumpURL");
        if (TextUtils.isEmpty(jumpUrl)) {
            respDes.first = getAbsentError("JumpURL");
            return false;
        }

        JumpUrlResult result = new JumpUrlResult();
        result.cashOrderSerial = cashOrderSerial;
        result.jumpUrl = jumpUrl;

        respDes.second = result;
        return true;

    }
}
