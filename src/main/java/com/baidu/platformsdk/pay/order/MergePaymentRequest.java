/*
 * Creates a merged payment order without any pay channel and returns its cash order serial. create
 * sets act 369, encrypt type 4 and request code 0. buildRequestBody adds a MergePayment field
 * holding an empty string and CpRate "0" to the common PayRequest body. parseResponse succeeds
 * only with a non-empty CashOrderSerial.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class MergePaymentRequest extends PayRequest<MergePaymentResult> {

    private MergePaymentRequest(Context context, PayDetail payDetail) {
        // No channel is passed to PayRequest, so this request carries only the PayDetail.
        super(context, null, payDetail);
    }

    public static MergePaymentRequest create(Context context, PayDetail payDetail) {
        MergePaymentRequest req = new MergePaymentRequest(context, payDetail);
        req.act = 369;
        req.setEncryptType(4);
        req.requestCode = 0;

        return req;
    }

    @Override
    public boolean parseResponse(ProtocolContext context, int errCode, Pair2<String, MergePaymentResult> respPair,
            JSONObject contentJs) {
        // Non-zero error codes return true without a result, as in the other payment requests.
        if (errCode != 0) {
            return true;
        }

        final String serial = JsonUtils.getString(contentJs, "CashOrderSerial");
        if (TextUtils.isEmpty(serial)) {
            respPair.first = getAbsentError("CashOrderSerial");
            return false;
        }

        final MergePaymentResult result = new MergePaymentResult();
        result.serial = serial;
        respPair.second = result;

        return true;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject content = super.buildRequestBody(context);
        content.put("MergePayment", "");
        content.put("CpRate", "0");

        return content;
    }
}
