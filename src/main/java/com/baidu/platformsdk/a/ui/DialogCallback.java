/*
 * No-argument hook that AccountForbiddenHelper calls after its dialog's button has dismissed the
 * dialog.
 */
package com.baidu.platformsdk.a.ui;

public interface DialogCallback {
	void onCallback();
}
