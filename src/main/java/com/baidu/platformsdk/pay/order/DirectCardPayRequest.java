/*
 * Submits a direct card payment for a channel whose value is a GameCardConfig, sending bank id,
 * card number and card password on top of the common PayRequest body. create sets act 362, encrypt
 * type 4 and request code 2; these values set it apart from CardPayRequest, which has the same
 * body and reply shape. The public cardNo and cardPwd fields are read only when buildRequestBody
 * runs. A successful reply yields a BankCardResult with the cash order serial.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardConfig;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DirectCardPayRequest extends PayRequest<BankCardResult> {

    private String bankId;

    public String cardNo;
    public String cardPwd;

    private DirectCardPayRequest(Context context, PayChannelItem<?> channel, PayDetail payDetail) {
        super(context, channel, payDetail);
    }

    public static DirectCardPayRequest create(Context context, PayChannelItem<GameCardConfig> channel,
            PayDetail payDetail) {
        DirectCardPayRequest req = new DirectCardPayRequest(context, channel, payDetail);
        req.act = 362;
        req.setEncryptType(4);
        // channelName from the GameCardConfig is copied now and later sent as BankId.
        req.bankId = channel.value.channelName;
        req.requestCode = 2;

        return req;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        // The card fields are layered onto the common payment body built by PayRequest.
        JSONObject content = super.buildRequestBody(context);
        content.put("BankId", bankId);
        content.put("CardNo", cardNo);
        content.put("CardPwd", cardPwd);

        return content;
    }

    @Override
    public boolean parseResponse(ProtocolContext context, int errCode, Pair2<String, BankCardResult> respPair,
            JSONObject contentJs) {
        // A non-zero error code returns true with respPair.second untouched; a missing serial sets
        // an absent-field error and returns false.
        if (errCode != 0) {
            return true;
        }

        final String serial = JsonUtils.getString(contentJs, "CashOrderSerial");
        if (TextUtils.isEmpty(serial)) {
            respPair.first = getAbsentError("CashOrderSerial");
            return false;
        }

        final BankCardResult result = new BankCardResult();
        result.serial = serial;
        respPair.second = result;

        return true;
    }
}
