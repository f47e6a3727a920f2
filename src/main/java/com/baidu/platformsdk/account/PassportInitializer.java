/*
 * Base for tasks whose pause and stop steps (re)initialise the passport SDK. Both hooks call
 * initGlobalCallback, which registers a global callback with SapiAccountManager and then
 * configures and starts the SDK from ProtocolContext's AppInfo. Subclasses supply onStart and
 * onFinish. cancel does nothing here, so stopping relies on TaskRunner's own flag.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.passport.AppInfo;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.callback.GlobalCallback;

public abstract class PassportInitializer extends BaseTask {
	public PassportInitializer(Context context) {
		super(context);
	}

	@Override
	public final void cancel() {}

	@Override
	protected abstract void onFinish(Context context, int code, String msg);

	@Override
	protected abstract void onStart(Context context);

	@Override
	protected final void onPause(Context context) {
		initGlobalCallback(context);
	}

	@Override
	protected final void onStop(Context context) {
		initGlobalCallback(context);
	}

	public static void initGlobalCallback(final Context context) {
		SapiAccountManager.setGlobalCallback(new GlobalCallback() {
			@Override
			public final void onLogoutSuccess(SapiAccount sapiAccount) {
				super.onLogoutSuccess(sapiAccount);
			}

			public final void onLoginStatusChange() {}

			// When the SDK signals onNeedInitPassSdk, initialisation runs again with the context
			// captured at registration.
			public final void onNeedInitPassSdk() {
				initPassport(context);
			}
		});
		// Initialisation runs right after registration, so the global callback is already in place
		// when init starts.
		initPassport(context);
	}

	public static void initPassport(Context context) {
		AppInfo appInfo = ProtocolContext.getInstance().getAppInfo();
		// Without AppInfo from ProtocolContext, a failure is logged and a locally built AppInfo
		// with the gamesdk template is used, so init still proceeds.
		if (appInfo == null) {
			Logger.log("BaiduPlatformSDK", "baidu passport init failed");
			appInfo = new AppInfo();
			appInfo.appId = "YOUR_PASSPORT_APP_ID";
			appInfo.appKey = "YOUR_PASSPORT_APP_KEY";
			appInfo.template = "gamesdk";
		}
		Logger.log("BaiduPlatformSDK", "baidu passport init");
		// The product line takes template, appId and appKey in that order; face login is turned
		// off.
		SapiConfiguration config = new SapiConfiguration.Builder(context)
                .setProductLineInfo(appInfo.template, appInfo.appId,
						appInfo.appKey).sofireSdkConfig("YOUR_SOFIRE_APP_KEY", "YOUR_SOFIRE_SEC_KEY", 1)
                .oneKeyLoginConfig("YOUR_ONE_KEY_LOGIN_APP_ID", "YOUR_ONE_KEY_LOGIN_APP_KEY")
				.wxAppID("YOUR_WX_APP_ID")
				.qqAppID("YOUR_QQ_APP_ID")
				.debug(true)
				.setSupportFaceLogin(false)
				.build();
		SapiAccountManager.getInstance().init(config);
	}
}
