/*
 * Handles the verify result after a phone registration login the same way BindLoginCallback does,
 * except that no success event is recorded. It hides loading, shows a forbidden dialog for 95 or
 * 80030, and forwards every code except 95 to the listener.
 */
package com.baidu.platformsdk.login;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.a.ui.AccountForbiddenHelper;

final class RegLoginCallback implements ICallback<Object> {
	final BindRegPhoneController owner;
	final String username;
	
	RegLoginCallback(final BindRegPhoneController owner, final String username) {
		this.owner = owner;
		this.username = username;
	}

	@Override
	public final void onCallback(final int returnCode, final String backMsg, final Object data) {
		owner.controller.hideLoading();
		if (returnCode == 0) {
			if (owner.listener != null) {
				owner.listener.onLoginResult(returnCode, backMsg);
			}
		}
		else if (returnCode == 95) {
			// Code 95 does not reach the listener.
			AccountForbiddenHelper.showAccountForbidden(owner.controller.manager.activity, backMsg, new EmptyRegCallback(this));
		} else if (returnCode == 80030) {
			SelectAccountLoginController.showForbiddenDialog(owner.controller.manager.activity, this.username);
			if (owner.listener != null) {
				owner.listener.onLoginResult(returnCode, backMsg);
			}
		} else {
			if (owner.listener != null) {
				owner.listener.onLoginResult(returnCode, backMsg);
			}
		}
	}

}
