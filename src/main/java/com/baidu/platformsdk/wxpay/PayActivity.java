/*
 * Runs a single payment hand-off. pay stores the caller's callback in a static slot and starts
 * this activity. onCreate moves that callback into a PayHandler and passes the params string to
 * ProxyActivity in com.baidu.gameplugin. onActivityResult then reports that activity's outcome
 * through the callback and finishes. Only one pending callback is held, so a second pay call
 * before onCreate runs replaces the first.
 */
package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.baidu.platformsdk.utils.Logger;

public class PayActivity extends Activity {

	public static final String INTENT_KEY_PARAMS = "intent_key_params";

	/**
	 * Ties the callback to the activity so that reporting a result also closes the screen.
	 */
	static final class PayHandler {
		Activity activity;
		PayCallback callback;

		public final void finishWithResult(int resultCode, String resultDesc) {
			this.callback.onResult(resultCode, resultDesc);
			if (this.activity != null && !this.activity.isFinishing()) {
				this.activity.finish();
			}
		}
	}

	private static PayCallback pendingCallback;
	private PayHandler resultHandler;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With no pending callback there is nobody to notify, so the activity closes without a
		// result.
		if (pendingCallback == null) {
			finish();
			return;
		}
		PayHandler handler = new PayHandler();
		handler.activity = this;
		handler.callback = pendingCallback;
		resultHandler = handler;
		// Cleared so that a later launch cannot pick up this callback again.
		pendingCallback = null;
		String params = null;
		if (getIntent() != null)
			params = getIntent().getStringExtra(INTENT_KEY_PARAMS);
		if (TextUtils.isEmpty(params)) {
			resultHandler.finishWithResult(1, "params can not be null.");
			return;
		}
		Logger.log();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.baidu.gameplugin", "com.baidu.gameplugin.ProxyActivity"));
		intent.putExtra("params", params);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent == null) {
			resultHandler.finishWithResult(2, "支付操作失败，请重试");
			return;
		}
		// A missing resultCode extra defaults to 1, the generic failure code.
		int resultCodeFromPlugin = intent.getIntExtra("resultCode", 1);
		String resultDesFromPlugin = intent.getStringExtra("resultDes");
		int result;
		// Codes 0, 2 and 3 pass through unchanged, and any other value, such as 7, becomes 1.
		switch (resultCodeFromPlugin) {
			case 0:
				result = 0;
				break;
			case 2:
				result = 2;
				break;
			case 3:
				result = 3;
				break;
			default:
				result = 1;
				break;
		}
		resultHandler.finishWithResult(result, resultDesFromPlugin);
	}

	public static void pay(Activity activity, String param, PayCallback callback) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra(INTENT_KEY_PARAMS, param);
		// Must be set before startActivity, because onCreate reads and then clears it.
		pendingCallback = callback;
		activity.startActivity(intent);
	}
}
