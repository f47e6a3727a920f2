/*
 * Receives the final result code and message of a bind or registration flow.
 */
package com.baidu.platformsdk.login;

public interface LoginResultListener {
	abstract void onLoginResult(int resultCode, String message);
}
