/*
 * Installer callback that only hides the loading the helper showed before the install; the result
 * code and message are ignored, so success and failure end the same way.
 */
package com.baidu.platformsdk.login;

import com.baidu.platformsdk.wxpay.PayCallback;

final class WxInstallCallback implements PayCallback {
	final ThirdPartyLoginHelper helper;
	
	WxInstallCallback(final ThirdPartyLoginHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public final void onResult(final int result, final String msg) {
		this.helper.controller.hideLoading();
	}
}
