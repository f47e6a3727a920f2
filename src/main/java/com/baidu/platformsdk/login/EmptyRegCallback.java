/*
 * Dialog callback for code 95 in RegLoginCallback; it does nothing, so closing the forbidden
 * dialog ends the flow.
 */
package com.baidu.platformsdk.login;

import com.baidu.platformsdk.a.ui.DialogCallback;

final class EmptyRegCallback implements DialogCallback {
	final RegLoginCallback owner;
	
	EmptyRegCallback(final RegLoginCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback() {
	}
}
