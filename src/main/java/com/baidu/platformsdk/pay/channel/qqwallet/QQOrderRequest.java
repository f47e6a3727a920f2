/*
 * Builds the order request and turns a successful response into a QQOrder. The create factory sets
 * the action code and encryption type; the base request later calls parseResponse with the reply.
 * When rval is 0, each required field must be non-empty or parsing stops with an absent-field
 * error in result.first. PubAcc alone may be empty. Any non-zero rval returns true and leaves
 * result untouched, so result.second stays unset.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.order.PayRequest;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public final class QQOrderRequest extends PayRequest<QQOrder> {
	
	/**
	 * Private so every instance goes through create, which is where act and encryption type get
	 * set.
	 */
	private QQOrderRequest(Context context, PayChannelItem<?> channelItem, PayDetail payDetail) {
		super(context, channelItem, payDetail);
	}
	
	public static QQOrderRequest create(Context context, PayChannelItem<?> channelItem, PayDetail payDetail) {
		QQOrderRequest request = new QQOrderRequest(context, channelItem, payDetail);
		// Both values are set after construction, not passed to the base constructor, so a request
		// built any other way would lack them.
		request.act = 377;
		request.setEncryptType(4);
		return request;
	}
	
	/**
	 * Returns false only when rval is 0 and a required field is missing; result.second is assigned
	 * only when every check passes.
	 */
	public final boolean parseResponse(ProtocolContext context, int rval, Pair2<String, QQOrder> result, JSONObject json) {
		if (rval == 0) {
			// Checks run in a fixed order, so the error names the first missing field; a reply
			// lacking both TokenId and Sig reports TokenId.
			String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
			if (TextUtils.isEmpty(cashOrderSerial)) {
				result.first = getAbsentError("CashOrderSerial");
				return false;
			}
			
			String tokenId = JsonUtils.getString(json, "TokenId");
			if (TextUtils.isEmpty(tokenId)) {
				result.first = getAbsentError("TokenId");
				return false;
			}
			
			String appId = JsonUtils.getString(json, "AppId");
			if (TextUtils.isEmpty(appId)) {
				result.first = getAbsentError("AppId");
				return false;
			}
			
			String nonce = JsonUtils.getString(json, "Nonce");
			if (TextUtils.isEmpty(nonce)) {
				result.first = getAbsentError("Nonce");
				return false;
			}
			
			String pubAccount = JsonUtils.getString(json, "PubAcc"); // pub_acc字段可以为空
			
			String bargainorId = JsonUtils.getString(json, "BargainorId");
			if (TextUtils.isEmpty(bargainorId)) {
				result.first = getAbsentError("BargainorId");
				return false;
			}
			
			String sig = JsonUtils.getString(json, "Sig");
			if (TextUtils.isEmpty(sig)) {
				result.first = getAbsentError("Sig");
				return false;
			}
			
			String sigType = JsonUtils.getString(json, "SigType");
			if (TextUtils.isEmpty(sigType)) {
				result.first = getAbsentError("SigType");
				return false;
			}
			
			// The order is built only after all checks pass, so a returned QQOrder always has
			// non-empty values except possibly pubAccount.
			QQOrder order = new QQOrder();
			order.cashOrderSerial = cashOrderSerial;
			order.appId = appId;
			order.tokenId = tokenId;
			order.nonce = nonce;
			order.pubAccount = pubAccount;
			order.bargainorId = bargainorId;
			order.sig = sig;
			order.sigType = sigType;
			
			result.second = order;
		}
		
		return true;
	}
}
