/*
 * Dialog callback for code 95 in BindLoginCallback; it does nothing, so closing the forbidden
 * dialog ends the flow.
 */
package com.baidu.platformsdk.login;

import com.baidu.platformsdk.a.ui.DialogCallback;

final class EmptyBindCallback implements DialogCallback {
	final BindLoginCallback owner;
	
	EmptyBindCallback(final BindLoginCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void onCallback() {
	}
}
