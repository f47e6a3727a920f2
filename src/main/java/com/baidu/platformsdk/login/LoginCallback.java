/*
 * Receives the outcome of a login as a result code and a message.
 */
package com.baidu.platformsdk.login;

public interface LoginCallback {
	
	public void onLoginResult(int resultCode, String msg);
}
