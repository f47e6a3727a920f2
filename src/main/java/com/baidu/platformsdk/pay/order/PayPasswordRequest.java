/*
 * Sends a pay password together with the user's token, either to set the password or to check it;
 * the two factories differ only in act. The reply carries no data, so parseResponse accepts it
 * unconditionally.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置/校验计费密码接口请求
 * <p>
 * 请求参数：RequestBody<br>
 * PayPassword <string>计费密码</string><br>
 * AccessToken <string>用户AccessToken</string><br>
 * <p>
 * 返回参数：JSON Body：RequestBody<br>
 * 无<br>
 */
public final class PayPasswordRequest extends ProtocolRequest<Void> {

	/**
	 * Both values are written only by the factories and are sent unchanged as PayPassword and
	 * AccessToken.
	 */
	private String payPassword;
	private String accessToken;
	
	private PayPasswordRequest(Context baseContext, String url,
			ProtocolContext context) {
		super(baseContext, url, context);
	}

	public static PayPasswordRequest createSetPassword(Context baseContext,
			String accessToken, String password) {
		PayPasswordRequest request = new PayPasswordRequest(baseContext,
				AppConfig.cashCallUrl, ProtocolContext.getInstance());
		request.setEncryptType(4);
		request.act = 306;
		request.payPassword = password;
		request.accessToken = accessToken;
		return request;
	}
	
	/**
	 * Builds the same body as createSetPassword; only act differs.
	 */
	public static PayPasswordRequest createCheckPassword(Context baseContext,
			String accessToken, String password) {
		PayPasswordRequest request = new PayPasswordRequest(baseContext,
				AppConfig.cashCallUrl, ProtocolContext.getInstance());
		request.setEncryptType(4);
		request.act = 368;
		request.payPassword = password;
		request.accessToken = accessToken;
		return request;
	}
	
	/**
	 * Returns true for every errorCode and never sets a package, so this method never reports a
	 * failure itself.
	 */
	@Override
	public boolean parseResponse(ProtocolContext context, int errorCode,
			Pair2<String, Void> errorMsgAndPackage, JSONObject jsonRoot) {
		return true;
	}

	@Override
	public JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("PayPassword", payPassword);
		body.put("AccessToken", accessToken);
		return body;
	}
	
	/**
	 * Uses the current AppConfig.cashCallUrl when it is non-empty, otherwise super.getUrl().
	 */
	public String getUrl() {
		if (!TextUtils.isEmpty(AppConfig.cashCallUrl)) {
			return AppConfig.cashCallUrl;
		}
		return super.getUrl();
	}
}
