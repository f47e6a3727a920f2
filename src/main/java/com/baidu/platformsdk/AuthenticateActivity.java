/*
 * Runs the real-name check on a blank layout through a ControllerManager and reports the outcome
 * to the caller as result extras. A failure result is stored first and replaced only when
 * RealNameAuthController calls back. Every way of leaving the screen therefore yields a defined
 * result.
 */
package com.baidu.platformsdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.realname.RealNameAuthController;
import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * 实名认证入口：登录成功后（intent_key_is_check_way_login 为 true）或支付前（false）检查用户是否需要实名认证。
 * 结果码：0 通过；2 不允许进入收银台（描述为 "标题#内容"）；其他为认证失败。
 */
public class AuthenticateActivity extends BaseLoginActivity {

	public static final String INTENT_KEY_IS_CHECK_WAY_LOGIN = "intent_key_is_check_way_login";

	private ControllerManager viewController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 默认结果：认证失败
		setCallbackResult(-1, null);
		setFinishOnTouchOutside(false);

		ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(ResourceUtil.getResourceId(this, "bdp_blank", "layout"), null);
		setContentView(contentView);
		viewController = ControllerManager.create(this, contentView);

		// Success with any code other than 2 maps to 0, and every other case passes the
		// controller's code through. For example, (true, 2) gives 2 and (false, 5) gives 5.
		RealNameAuthController authController = new RealNameAuthController(viewController, new RealNameAuthController.AuthCallback() {
			@Override
			public void onAuthResult(boolean success, int resultCode, String message) {
				// 不允许进入收银台（2）不论是否强制认证都交给调用者
				setCallbackResult(success && resultCode != 2 ? 0 : resultCode, message);
				viewController.finish();
			}
		});
		// Without the extra, the check runs in login mode.
		authController.fromLogin = getIntent().getBooleanExtra(INTENT_KEY_IS_CHECK_WAY_LOGIN, true);
		authController.startAuth();
	}

	/**
	 * The activity result is always RESULT_OK. The real outcome is only in the two extras, so
	 * callers must read those.
	 */
	private void setCallbackResult(int resultCode, String resultDesc) {
		Intent intent = new Intent();
		intent.putExtra("intent_key_callback_result_code", resultCode);
		intent.putExtra("intent_key_callback_result_desc", resultDesc);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {
		// The controller gets the back key first, and the activity closes only when the controller
		// does not consume it.
		if (!viewController.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go straight to the controller without calling super.
		viewController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// hideTop runs after super on every configuration change delivered to this activity.
		viewController.hideTop();
	}

	@Override
	public ControllerManager getViewControllerManager() {
		return viewController;
	}
}
