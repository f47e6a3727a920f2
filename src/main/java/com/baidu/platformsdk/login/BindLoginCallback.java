/*
 * Receives the result of the verify task started after a successful bind login and reports it to
 * the bind controller's listener, hiding the loading first. Return codes 95 and 80030 also open a
 * forbidden-account dialog.
 */
package com.baidu.platformsdk.login;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.a.ui.AccountForbiddenHelper;
import com.baidu.platformsdk.utils.LogStore;

final class BindLoginCallback implements ICallback<Object> {
	final AccountBindController owner;
	final String username;
	
	BindLoginCallback(final AccountBindController owner, final String username) {
		this.owner = owner;
		this.username = username;
	}
	
	@Override
	public final void onCallback(final int returnCode, final String backMsg, final Object data) {
		// Hidden first for every code, because the controller showed the loading before it started
		// the verify task.
		this.owner.controller.hideLoading();
		if (returnCode == 0) {
			// The success event is recorded only on this path.
			LogStore.getInstance(this.owner.controller.manager.activity).record("guest_up_baidu_success");
			
			if (owner.listener != null) {
				owner.listener.onLoginResult(returnCode, backMsg);
			}
		}
		else if (returnCode == 95) {
			// Code 95 shows the forbidden dialog with the server message and does not call the
			// listener; the dialog callback does nothing.
			AccountForbiddenHelper.showAccountForbidden(owner.controller.manager.activity, backMsg, new EmptyBindCallback(this));
		} else if (returnCode == 80030) {
        	// Code 80030 shows a dialog for the stored username, and the listener still receives
        	// the code.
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
