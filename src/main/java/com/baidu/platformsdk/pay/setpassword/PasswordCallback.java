package com.baidu.platformsdk.pay.setpassword;

/**
 * 计费密码输入回调
 */
public interface PasswordCallback {
	/**
	 * 密码输入成功
	 * 
	 * @param password
	 *            输入密码
	 */
	public void onPasswordInput(String password);
	
	/**
	 * 跳过密码输入步骤
	 */
	public void onSkip();
}
