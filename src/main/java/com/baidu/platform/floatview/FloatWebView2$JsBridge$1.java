package com.baidu.platform.floatview;

import android.widget.Toast;

import com.baidu.gamesdk.IResponse;

final class FloatWebView2$JsBridge$1 implements IResponse {
	final FloatWebView2.JsBridge bridge;

	FloatWebView2$JsBridge$1(final FloatWebView2.JsBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void onResponse(final int resultCode, final String resultDesc, final Object extra) {
		String message;
		switch (resultCode) {
			case -32:
				message = "订单已经提交，支付结果未知";
				break;
			case -31:
				message = "支付失败：" + resultDesc;
				break;
			case -30:
				message = "取消支付";
				break;
			case 0:
				message = "支付成功:" + resultDesc;
				break;
			default:
				message = "订单已经提交，支付结果未知";
		}
		Toast.makeText(this.bridge.floatView.context, message, Toast.LENGTH_LONG).show();
		this.bridge.floatView.webView.loadUrl("javascript:androidPayCallback(" + resultCode + ")");
	}
}
