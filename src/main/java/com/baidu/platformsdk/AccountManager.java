/*
 * Holds the SDK's account-side state and opens its screens. init copies the LoginSession settings
 * into ProtocolContext, AppConfig and the statistics store, and it has to run first because it
 * sets appContext and mainHandler, which other members read. Most actions read the current user
 * from the shared login.LoginSession singleton and reject a missing user or, for most of them, a
 * guest. They then register an ActivityLauncher with AssistActivity.setInvoker, naming the target
 * screen and the callback, and start AssistActivity. startPay validates an order before launching,
 * and queryAccountInfo sends an order-status request whose result LoginResultCallback converts.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.ChannelManager;
import com.baidu.platformsdk.config.RsaKeyHolder;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.AccountInfo;
import com.baidu.platformsdk.login.AccountInfo2;
import com.baidu.platformsdk.login.SsoLogin;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.pay.order.OrderStatusRequest;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

public final class AccountManager
{
	/**
	 * Main-looper handler, created at the very end of init; GameUpdateManager.queryOnlineTime
	 * posts to it, so that call needs a finished init.
	 */
	Handler mainHandler;
	/**
	 * Context given to init; getCurrentUser falls back to it for a null context, and
	 * GameUpdateManager.getSupportSchemeData reads preferences through it.
	 */
	Context appContext;
	/**
	 * Static copy of the init context; showOrderDetail starts from it only while useInitContext is
	 * true.
	 */
	public static Context initContext;
	boolean useInitContext = false;
	
	/**
	 * Only logs a denied permission and never throws, so init carries on whatever the grants are.
	 */
	private static void checkPermission(Context context, String permission)
	{
		if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(permission)) {
			Logger.info("BaiduPlatformSDK", "Permission: "+permission +" DENIED");
		}
	}
	
	/**
	 * The AppKey check comes after appId and appKey are written into ProtocolContext, so an empty
	 * session.token throws IllegalArgumentException with those two fields already set and no later
	 * step run.
	 */
	protected final void init(Context context, LoginSession session)
	{
		Log.d("GameService", "Uidprefertype ="+session.flags);
		appContext = context;
		checkPermission(context, "android.permission.SEND_SMS");
		checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
		checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
		checkPermission(context, "android.permission.READ_PHONE_STATE");
		checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
		checkPermission(context, "android.permission.INTERNET");
		checkPermission(context, "android.permission.GET_TASKS");
		checkPermission(context, "android.permission.CHANGE_NETWORK_STATE");
		checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
		checkPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
        
		ProtocolContext protoContext = ProtocolContext.getInstance();
		com.baidu.platformsdk.login.LoginSession loginManager = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance;
		
		// Session fields map by position: userId becomes appId, token becomes appKey, and below
		// displayName becomes channelId, flags platformType, mode errorMode and state retryCount.
		protoContext.appId = session.userId;
		protoContext.appKey = session.token;
		if (TextUtils.isEmpty(session.token)) {
			throw new IllegalArgumentException("BaiduPlatformSDK: invalid AppKey");
		}
		// A new RsaKeyHolder and a reset login type mean a repeated init does not keep the key
		// holder or login type of an earlier one.
		protoContext.rsaKey = new RsaKeyHolder();
		protoContext.platform = loginManager;
		protoContext.platform.resetLoginType();
		protoContext.deviceInfo.loadChannel(context);
		protoContext.setAppInfo(null);
		
		ProtocolContext.getInstance().channelId = session.displayName;
		ProtocolContext.getInstance().gameId = context.getPackageName();
		ProtocolContext.getInstance().platformType = session.flags;
		
		
		// Only SessionMode.SPECIAL is logged as debug; every other mode is logged as online.
		AppConfig.errorMode = session.mode;
		Logger.info("BaiduPlatformSDK",
				"The status is: " + (AppConfig.errorMode == LoginSession.SessionMode.SPECIAL ? "debug" : "online"));
		AppConfig.retryCount = session.state;
		AppConfig.resetUrls();
		AppConfig.payToken = null;
		// ssoVersion is set from the decimal text of session.userId, the same value stored as
		// appId.
		SsoLogin.ssoVersion = String.valueOf(session.userId);
		
		LoginActivity.ressetAliveFlag();
		PerformanceTagManager.triggerUpload();
		Logger.info("BaiduPlatformSDK", "Version: 1.6.0.3");
		
		// Set here and never cleared by this class, so it keeps the most recent init context.
		initContext = context;
		
		//统计上报
		StringBuffer sb = new StringBuffer();
		sb.append("1.6.0.3");
		LogStore logStore = LogStore.getInstance(context);
		String channel = getChannel(context);
		String appKey = AppConfig.appKey;
		String version = sb.toString();
		StatService.start(logStore.context);
		ProtocolContext.getInstance();
		// The statistics key is the channel's "mtj" value when that is non-empty, otherwise
		// AppConfig.appKey.
		String mtjKey = ChannelManager.getChannelValue(logStore.context, "mtj");
		StatService.setAppKey(TextUtils.isEmpty(mtjKey) ? appKey : mtjKey);
		StatService.setAppVersionName(logStore.context, version);
		StatService.setAppChannel(logStore.context, channel, true);
		// LogStore holds the same key, version and channel as StatService in static fields, and
		// they are set before the "init" event is logged below.
		LogStore.appKey = appKey;
		LogStore.appVersion = version;
		LogStore.channel = channel;
		LogStore.deviceId = LogStore.readDeviceId(logStore.context);
		Logger.trace();
		LogStore.getInstance(context).logEvent("init");
	
		mainHandler = new Handler(Looper.getMainLooper());
	}
	
	
	/**
	 * Returns the cached login user's guestId, or null with no login user; startPay compares an
	 * order's cpUid against this value.
	 */
	protected static final String getLoginUid()
	{
		CachedLoginUser user = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getLoginUser();
		if (user != null) {
			return user.guestId;
		}
		return null;
	}
	
	/**
	 * Holder for the one shared AccountManager, built by the JVM when the holder class is first
	 * used.
	 */
	public static final class InstanceHolder
	{
		public static final AccountManager INSTANCE = new AccountManager();
	}

	/**
	 * Returns false with no user, a guest, a third-party user or no account info. With loginType 0
	 * it opens SapiWebActivityNew in mode 0 when the login user has a non-empty baiduBduss,
	 * otherwise it shows the bdp_hint_modify_pass toast. Any other loginType opens nothing but
	 * still returns true.
	 */
	protected final boolean changePassword(Context context)
	{
		BDPlatformUser user = getCurrentUser(context);
		if ((user != null) && (!user.isGuest()) && (!user.isThirdPartyUser()))
		{
			AccountInfo2 userInfo = AccountApi.getAccountInfo();
			if (userInfo == null) {
				return false;
			}
			if (userInfo.loginType == 0) {
				final CachedLoginUser loginUser = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getLoginUser();
				if ((loginUser != null) && (!TextUtils.isEmpty(loginUser.baiduBduss)))
				{
					SapiWebActivityNew.show(context, 0);
				}
				else 
				{
					ToastUtil.show(context, ResourceUtils.getStringResource(context, "bdp_hint_modify_pass"));
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Needs a non-guest whose account has enabled false; enabled true returns false. An unbound
	 * account opens SapiWebActivityNew in mode 1 and returns true when baiduBduss is non-empty,
	 * otherwise it toasts and returns false. Any other account goes to openBindPhone.
	 */
	protected final boolean bindMobile(Context context)
	{
		BDPlatformUser user = getCurrentUser(context);
		if ((user != null) && !user.isGuest())
		{
			AccountInfo account = AccountApi.getCurrentAccount();
			if (account == null) {
				return false;
			}
			if (account.enabled) {
				return false;
			}
			if (account.isUnbound()) {
				final CachedLoginUser loginUser = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getLoginUser();
				if ((loginUser != null) && (!TextUtils.isEmpty(loginUser.baiduBduss)))
				{
					SapiWebActivityNew.show(context, 1);
					return true;
				}
				else 
				{
					ToastUtil.show(context, ResourceUtils.getStringResource(context, "bdp_hint_bind_mobile"));
				}
			}
			else 
			{
				return openBindPhone(context, account);
			}
		}
		return false;
	}
	
	/**
	 * Mirror of bindMobile with the enabled test reversed: only accounts with enabled true
	 * continue, and the unbound case uses mode 2 and the bdp_hint_rebind_mobile toast.
	 */
	protected final boolean changeBindPhone(Context context) {
		Log.i("GameService", "BDPlatformSDKHolder.changeBindPhoneNum");
		BDPlatformUser user = getCurrentUser(context);

		if ((user != null) && !user.isGuest()) {
			
			AccountInfo account = AccountApi.getCurrentAccount();
			if (account == null) {
				return false;
			}
			if (!account.enabled) {
				return false;
			}
			Log.i("GameService", "BDPlatformSDKHolder==user.isBaiduUser()"
					+ account.isUnbound());
			if (account.isUnbound()) {
				final CachedLoginUser loginUser = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getLoginUser();
				if ((loginUser != null)
						&& (!TextUtils.isEmpty(loginUser.baiduBduss))) {
					SapiWebActivityNew.show(context, 2);
					return true;
				} else {
					ToastUtil.show(context,
							ResourceUtils.getStringResource(context,
									"bdp_hint_rebind_mobile"));
				}
			} else {
				return openBindPhone(context, account);
			}
		}
		return false;
	}
	/**
	 * Passes the account as the "bundle_key_user" extra and always adds FLAG_ACTIVITY_NEW_TASK,
	 * since Android needs it when the context is not an Activity; always returns true.
	 */
	private static boolean openBindPhone(Context context, AccountInfo user) {
				Log.i("GameService", "BDPlatformSDKHolder.BindPhoneActivity");
				Intent bindIntent = new Intent(context, AssistActivity.class);
				bindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bindIntent.putExtra("bundle_key_user", user);
				AssistActivity.setInvoker(new ActivityLauncher(null,BindPhoneActivity.class));
				context.startActivity(bindIntent);
				return true;
	}

	/**
	 * Only non-guest users pass. The initContext branch adds no FLAG_ACTIVITY_NEW_TASK, while the
	 * caller-context branch always adds it.
	 */
	protected final boolean showOrderDetail(Context context)
	{
		BDPlatformUser user = getCurrentUser(context);
		if ((user != null) && !user.isGuest())
		{
			if (initContext != null&& useInitContext){
				Intent detailIntent = new Intent(initContext, AssistActivity.class);
				AssistActivity.setInvoker(new ActivityLauncher(null,OrderDetailActivity.class));
				initContext.startActivity(detailIntent);
			}
			else 
			{
				Intent detailIntent = new Intent(context, AssistActivity.class);
			
				detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AssistActivity.setInvoker(new ActivityLauncher(null,OrderDetailActivity.class));
				
				context.startActivity(detailIntent);
			}
			return true;
		} 
		return false;
	}

	/**
	 * Adds no FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from a non-Activity
	 * context, so callers pass an Activity; isCheckWayLogin travels as an intent extra.
	 */
	protected static final void startAuthenticate(Context context, boolean isCheckWayLogin, final ICallback<Void> callback)
	{
		Intent intent = new Intent(context, AssistActivity.class);
		intent.putExtra("intent_key_is_check_way_login", isCheckWayLogin);
		AssistActivity.setInvoker(new ActivityLauncher(callback, AuthenticateActivity.class));
		Log.d("BDGameSDKLog", "ConcertActivity authenticatePrivate");
		context.startActivity(intent);
	}
	
	/**
	 * Builds a new ChannelManager and loads it on every call, so the channel is read again each
	 * time.
	 */
	protected static final String getChannel(Context context){
		ChannelManager channelManager = new ChannelManager();
		channelManager.loadChannel(context);
		return channelManager.getChannel();
	}

	/**
	 * Returns false with no user, a guest or no cached login user. Otherwise it queries the order
	 * by serial with the session access token and returns true once the request is handed to
	 * RequestExecutor, not once it succeeds. The result reaches the caller through
	 * LoginResultCallback, wrapped with MainThreadCallback.wrap.
	 */
	protected final boolean queryAccountInfo(Context context, String orderSerial, final ICallback<PayRecord> callback)
	{
		BDPlatformUser user = getCurrentUser(context);
		if ((user == null) || (user.isGuest())) {
			return false;
		}
		LoginResultCallback localCallback = new LoginResultCallback(this, callback);
		CachedLoginUser loginUser = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getLoginUser();
		if (loginUser == null) {
			return false;
		}
		OrderStatusRequest req = OrderStatusRequest.createCooperatorOrderQuery(context, com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getAccessToken(), orderSerial);
		RequestExecutor.create().execute(req, MainThreadCallback.wrap(localCallback));
		return true;
	}

	/**
	 * A null context is replaced by appContext; returns null when no login user is cached,
	 * otherwise the user converted by toPlatformUser.
	 */
	protected final BDPlatformUser getCurrentUser(Context context)
	{
		if (context == null) {
			context = appContext;
		}
		CachedLoginUser user = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getLoginUser();
		if (user != null) {
			context.getApplicationContext();
			return user.toPlatformUser();
		}
		return null;
	}

	/**
	 * Only guests pass; UPGRADE_TYPE travels as an extra, and FLAG_ACTIVITY_NEW_TASK is added only
	 * for a non-Activity context.
	 */
	protected final boolean upgradeGuestAccount(Context context, final ICallback<Void> callback, int UPGRADE_TYPE)
	{
		BDPlatformUser user = getCurrentUser(context);
		if ((user != null) && user.isGuest())
		{
			
			Intent bindIntent = new Intent(context, AssistActivity.class);
			bindIntent.putExtra("UPGRADE_TYPE", UPGRADE_TYPE);
			if (!(context instanceof Activity)) {
				bindIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			AssistActivity.setInvoker(new ActivityLauncher(callback, VisitorBindActivity.class));
			context.startActivity(bindIntent);
			return true;
		}
		return false;
	}
	
	/**
	 * A null info throws. Otherwise checks run in order, and the first failure reports -3002 with
	 * a string resource and returns false: invalid serial (error_5), price at or below 0
	 * (error_7), empty product name (error_2, with null data), price above the cap (error_3), and
	 * cpUid empty or unequal to the login uid (error_6). With a null callback a failure only
	 * returns false.
	 */
	protected static final boolean startPay(Context context, PayOrderInfo info, String tariffServer, ICallback<PayOrderInfo> callback)
	{
		if (info == null) {
			throw new RuntimeException("BaiduPlatformSDK: payOrderInfo null");
		}
		if (!info.isCooperatorOrderSerialValid())
		{
			if (callback != null) {
				callback.onCallback(-3002, context.getString(ResourceUtil.getResourceId(context, "bdp_sdk_pay_error_5", "string")), info);
			}
			return false;
		}
		if (info.getTotalPriceCent() <= 0L)
		{
			if (callback != null) {
				callback.onCallback(-3002, context.getString(ResourceUtil.getResourceId(context, "bdp_sdk_pay_error_7", "string")), info);
			}
			return false;
		}
		if (TextUtils.isEmpty(info.getProductName()))
		{
			if (callback != null) {
				callback.onCallback(-3002, context.getString(ResourceUtil.getResourceId(context, "bdp_sdk_pay_error_2", "string")), null);
			}
			return false;
		}
		long price = info.getTotalPriceCent();
		// Cap in cents: 10000000 passes, and 10000001 fails with bdp_sdk_pay_error_3.
		if (price > 10000000L)
		{
			if (callback != null) {
				callback.onCallback(-3002, context.getString(ResourceUtil.getResourceId(context, "bdp_sdk_pay_error_3", "string")), info);
			}
			return false;
		}
		int ratio = info.getRatio();
		if ((price <= 0L) && (ratio <= 0))
		{
			if (callback != null) {
				callback.onCallback(-3002, context.getString(ResourceUtil.getResourceId(context, "bdp_sdk_pay_error_4", "string")), info);
			}
			return false;
		}
		String cpUid = info.getCpUid();
		String uid = getLoginUid();
		// TextUtils.equals treats two nulls as equal, but the isEmpty test already rejects a null
		// cpUid, so with nobody logged in every order fails here.
		if ((TextUtils.isEmpty(cpUid)) || (!TextUtils.equals(cpUid, uid)))
		{
			if (callback != null) {
				callback.onCallback(-3002, context.getString(ResourceUtil.getResourceId(context, "bdp_sdk_pay_error_6", "string")), info);
			}
			return false;
		}
		// Success path: action 2 plus the order and the debug URL as extras, with ConcertActivity
		// registered as the target.
		Intent payIntent = new Intent(context, AssistActivity.class);
		payIntent.putExtra("intent_key_action", 2);
		payIntent.putExtra("intent_key_pay_order_info", info);
		payIntent.putExtra("intent_key_pay_debug_url", tariffServer);
		if (!(context instanceof Activity)) {
			payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		AssistActivity.setInvoker(new ActivityLauncher(callback, ConcertActivity.class));
		context.startActivity(payIntent);
		return true;
	}
	
}
