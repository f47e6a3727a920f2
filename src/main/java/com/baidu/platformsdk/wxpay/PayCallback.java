/*
 * Receives a payment or install result, where 0 means success.
 */
package com.baidu.platformsdk.wxpay;

public interface PayCallback {

	/**
	 * 支付结果回调
	 * @param resultCode 0为成功，其他为失败
	 * @param resultDesc 错误描述
	 */
	void onResult(int resultCode, String resultDesc);
}
