/*
 * Queries one order's status by either the cash order serial or the cooperator serial; the factory
 * picks which one and stores the JSON key it is sent under. parseResponse requires both serials, a
 * money string, a status of 0, 1 or 2 and a status message. It turns them into a PayOrder placed
 * in errorMsgAndPackage.second, and any gap sets an error message and returns false.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单状态接口请求
 * <p>
 * 请求参数：RequestBody<br>
 * CashOrderSerial <string>订单号</string> 或 CooperatorOrderSerial <string>合作方请求订单号</string><br>
 * AccessToken <string>用户AccessToken</string><br>
 * <p>
 * 返回参数：JSON Body：RequestBody<br>
 * CashOrderSerial <string>订单号</string><br>
 * CooperatorOrderSerial <string>合作方请求订单号</string><br>
 * OrderMoney <string>订单金额，单位是元，例如：1.00</string> <br>
 * OrderStatus <int>订单状态</int><br>
 * StatusMsg <string>状态信息</string><br>
 * ActivityInfo <string>活动信息（可选）</string><br>
 */
public final class OrderStatusRequest extends ProtocolRequest<PayOrder> {

	/**
	 * Key name written by the factory, either CashOrderSerial or CooperatorOrderSerial, and paired
	 * with serialValue in the request body.
	 */
	private String serialKey;
	private String serialValue;
	private String accessToken;

	private OrderStatusRequest(Context baseContext, String url,
			ProtocolContext context) {
		super(baseContext, url, context);
	}

	/**
	 * Differs from createCooperatorOrderQuery only in act and in serialKey.
	 */
	public static OrderStatusRequest createCashOrderQuery(Context baseContext,
			String accessToken, String orderSerial) {
		OrderStatusRequest request = new OrderStatusRequest(baseContext,
				AppConfig.cashCallUrl, ProtocolContext.getInstance());
		request.setEncryptType(4);
		request.act = 304;
		request.serialKey = "CashOrderSerial";
		request.serialValue = orderSerial;
		request.accessToken = accessToken;
		return request;
	}

	public static OrderStatusRequest createCooperatorOrderQuery(
			Context baseContext, String accessToken, String orderSerial) {
		OrderStatusRequest request = new OrderStatusRequest(baseContext,
				AppConfig.cashCallUrl, ProtocolContext.getInstance());
		request.setEncryptType(4);
		request.act = 305;
		request.serialKey = "CooperatorOrderSerial";
		request.serialValue = orderSerial;
		request.accessToken = accessToken;
		return request;
	}

	/**
	 * A non-zero errorCode returns true with no order set. On success the reply must contain both
	 * serials, whichever one was sent.
	 */
	@Override
	public boolean parseResponse(ProtocolContext context, int errorCode,
			Pair2<String, PayOrder> errorMsgAndPackage, JSONObject jsonRoot) {
		if (errorCode == 0) {
			PayOrder order = new PayOrder();

			/** 订单号 */
			String cashOrderSerial = JsonUtils
					.getString(jsonRoot, "CashOrderSerial");
			if (TextUtils.isEmpty(cashOrderSerial)) {
				errorMsgAndPackage.first = getAbsentError("CashOrderSerial");
				return false;
			}
			order.cashOrderSerial = cashOrderSerial;

			/** 合作方请求订单号 */
			String cooperatorOrderSerial = JsonUtils.getString(
					jsonRoot, "CooperatorOrderSerial");
			if (TextUtils.isEmpty(cooperatorOrderSerial)) {
				errorMsgAndPackage.first = getAbsentError("CooperatorOrderSerial");
				return false;
			}
			order.cooperatorOrderSerial = cooperatorOrderSerial;

			/** 订单金额，兑换成分 */
			String orderMoney = JsonUtils.getString(jsonRoot, "OrderMoney");
			if (TextUtils.isEmpty(orderMoney)) {
				errorMsgAndPackage.first = getAbsentError("OrderMoney");
				return false;
			}
			orderMoney = orderMoney.trim();
			try {
                // Converts yuan to fen rounded to the nearest fen, so 0.29 becomes 29 even though
                // 0.29*100 is slightly below 29.
                order.totalAmount = MoneyUtils.yuanToFen(Double.parseDouble(orderMoney));
			} catch (Exception e) {
				// Non-numeric money such as "1,00" is reported as a format error.
				errorMsgAndPackage.first = getFormatError("OrderMoney");
				return false;
			}

			/** 订单状态，取值为0、1、2 */
			String orderStatus = JsonUtils.getString(jsonRoot, "OrderStatus");
			if (TextUtils.isEmpty(orderStatus)) {
				errorMsgAndPackage.first = getAbsentError("OrderStatus");
				return false;
			}
			try {
				// Status arrives as a string and is trimmed first, so " 2 " is accepted, while 3
				// or "x" both give a format error.
				int status = Integer.parseInt(orderStatus.trim());
				switch (status) {
				case 0:
				case 1:
				case 2:
					order.status = status;
					break;
				default:
					errorMsgAndPackage.first = getFormatError("OrderStatus");
					return false;
				}
			} catch (Exception e) {
				errorMsgAndPackage.first = getFormatError("OrderStatus");
				return false;
			}

			/** 订单状态信息 */
			String statusMsg = JsonUtils.getString(jsonRoot, "StatusMsg");
			if (TextUtils.isEmpty(statusMsg)) {
				errorMsgAndPackage.first = getAbsentError("StatusMsg");
				return false;
			}
			order.statusMsg = statusMsg;
			
			/** 活动信息 */
			String activityInfo = JsonUtils.getString(jsonRoot, "ActivityInfo");
			// ActivityInfo is the only optional field; when it is absent or empty, order.remark
			// keeps its default.
			if (!TextUtils.isEmpty(activityInfo)) {
				order.remark = activityInfo;
			}
			
			errorMsgAndPackage.second = order;
		}
		return true;
	}

	@Override
	public JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
		JSONObject body = new JSONObject();
		// Only one serial is sent, under the key the factory chose.
		body.put(serialKey, serialValue);
		body.put("AccessToken", accessToken);
		return body;
	}

	@Override
	public String getUrl() {
		// Prefers the current AppConfig.cashCallUrl and falls back to super.getUrl() when it is
		// empty or null.
		if (!TextUtils.isEmpty(AppConfig.cashCallUrl)) {
			return AppConfig.cashCallUrl;
		}
		return super.getUrl();
	}
}
