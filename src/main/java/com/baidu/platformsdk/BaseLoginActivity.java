/*
 * Base for login-related screens that close themselves when a login broadcast arrives. Every
 * subclass except LoginActivity (compared by simple class name) gets a LoginReceiver and a
 * callback, and onCreate registers them. Result 0 closes the screen, and -1003 first shows a
 * passport-invalid toast. Closing goes through the subclass's ControllerManager when it supplies
 * one, and through finish() otherwise. The receiver is released when the activity pauses while
 * finishing or when it is destroyed, whichever comes first.
 */
package com.baidu.platformsdk;

import android.os.Bundle;
import android.util.Log;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.model.PayTextStyler;

/**
 * 登录相关界面的父类。
 * 监听登录广播，在登录成功或登录失效时关闭界面。
 */
	public abstract class BaseLoginActivity extends BaseActivity {

	protected LoginReceiver loginReceiver;
	protected ICallback<Void> loginCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//非登录界面，创建监听
		if (!(getClass().getSimpleName().equals(LoginActivity.class.getSimpleName()))) {
			loginReceiver = new LoginReceiver(this);
			loginCallback = new ICallback() {
				@Override
				public void onCallback(int resultCode, String resultDesc, Object extraData) {
					// Any other result code is ignored, and the screen stays open.
					switch(resultCode) {
						case 0: {
							if (getViewControllerManager() != null) {
								getViewControllerManager().finish();
							} else {
								finish();
							}
							break;
						}
						case -1003: {
							//登录失效，关闭界面
							Log.i("GameService", "LoginWatchActivity onDispatchLogout");
							PayTextStyler.showStringToast(getApplicationContext(), "bdp_paycenter_tips_passport_invalid_passport");
							if (getViewControllerManager() != null) {
								getViewControllerManager().finish();
							} else {
								finish();
							}
							break;
						}
					}
				}
			};
		}
		// For LoginActivity both fields stay null, so this call and later setListening calls do
		// nothing.
		setListening(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) { releaseReceiver(); }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When onPause has already released the receiver, this second release does nothing,
		// because releaseReceiver sets loginReceiver to null.
		releaseReceiver();
	}

	protected abstract ControllerManager getViewControllerManager();

	private void releaseReceiver() {
		setListening(false);
		if (loginReceiver != null) {
			loginReceiver.unregisterAll();
			loginReceiver = null;
		}
	}

	private void setListening(boolean flag) {
		if (loginReceiver != null && loginCallback != null) {
			if (flag) {
				loginReceiver.register(loginCallback);
			} else {
				loginReceiver.unregister(loginCallback);
			}
		}
	}    	
}
