/*
 * Requests payment information for a chosen channel and pay detail, reusing the PayRequest body
 * and adding the caller's package name. On success the reply's numeric Status, order serial and
 * jump info are carried back in an OrderDetail.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;

import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付信息接口请求
 * <p>
 * 请求参数：RequestBody<br>
 * SdkPackageName <string>调用SDK应用包名</string><br>
 * <p>
 * 返回参数：JSON Body：RequestBody<br>
 * Status <int>状态值</int><br>
 * CashOrderSerial <string>订单号</string><br>
 * JumpInfo <string>跳转信息</string><br>
 */
public final class PayInfoRequest extends PayRequest<OrderDetail> {

	private PayInfoRequest(Context baseContext, PayChannelItem<?> channelData,
			PayDetail payDetailData) {
		super(baseContext, channelData, payDetailData);
	}

	/**
	 * Sets the encryption type and act on top of what PayRequest builds from the channel and the
	 * detail.
	 */
	public static PayInfoRequest createPayInfoRequest(Context baseContext,
			PayChannelItem<?> channelData, PayDetail payDetailData) {
		PayInfoRequest request = new PayInfoRequest(baseContext, channelData,
				payDetailData);
		request.setEncryptType(4);
		request.act = 387;
		return request;
	}

	@Override
	public JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
		JSONObject body = super.buildRequestBody(context);
		// this.context is the inherited field; the ProtocolContext parameter shadows that name,
		// which is why the explicit this is needed.
		body.put("SdkPackageName", this.context.getPackageName());
		return body;
	}

	/**
	 * Only Status is required, and its absence is reported as a format error rather than an absent
	 * one. CashOrderSerial and JumpInfo may be null and are stored as they are, in count, title
	 * and url respectively.
	 */
	@Override
	public boolean parseResponse(ProtocolContext context, int errorCode,
			Pair2<String, OrderDetail> errorMsgAndPackage, JSONObject jsonRoot) {
		if (errorCode == 0) {
			/** 状态值 */
			Number status = JsonUtils.getNumber(jsonRoot, "Status");
			if (status == null) {
				errorMsgAndPackage.first = getFormatError("Status");
				return false;
			}

			/** 订单号 */
			String baiduOrderId = JsonUtils.getString(jsonRoot, "CashOrderSerial");
			/** 跳转信息 */
			String jumpInfo = JsonUtils.getString(jsonRoot, "JumpInfo");

			OrderDetail orderDetail = new OrderDetail();
			orderDetail.count = status.intValue();
			orderDetail.title = baiduOrderId;
			orderDetail.url = jumpInfo;
			errorMsgAndPackage.second = orderDetail;
		}
		return true;
	}
}
