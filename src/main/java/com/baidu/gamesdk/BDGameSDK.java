/*
 * Serves as the static entry point a game calls to set up the SDK, log in, pay and query account
 * state. Each request goes either to a bound remote PlatformService or to the in-process SdkFacade
 * path. initApplication must run first, because it sets the initialized flag and the shared
 * ResourceHolder context. init then stores the activity, setting and callback in static fields
 * that later calls and the ServiceConnection read. Once conn receives a binder, mIService is set
 * and a remote session starts whose callback runs the client login. From then on, most account and
 * payment methods check mIService != null and use the service; otherwise they delegate to
 * SdkFacade.
 */
package com.baidu.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.baidu.android.common.util.DeviceId;
import com.baidu.gamesdk.bridge.AccountHelper;
import com.baidu.gamesdk.bridge.CallbackActivity;
import com.baidu.gamesdk.bridge.ResourceHolder;
import com.baidu.gamesdk.bridge.SdkFacade;
import com.baidu.platform.AdPlaceResolver;
import com.baidu.platform.util.DeviceInfo;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.LoginSession;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.PayRecord;
import com.baidu.platformsdk.account.PassportInitializer;
import com.baidu.platformsdk.exit.GameExitHelper;
import com.baidu.platformsdk.service.Callback;
import com.baidu.platformsdk.service.PaymentRequest;
import com.baidu.platformsdk.service.PlatformService;
import com.baidu.platformsdk.service.ServiceInfo;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.utils.ApkUpdater;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.SdkStats;
import com.baidu.platformsdk.widget.AppForceCloseDialog;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BDGameSDK
 * <p>
 * SDK初始化入口类，设置好参数后，进行sdk初始化接入
 * <p>
 * 调用方式：
 * <p>
 * BDGameSDK.init(activity, setting, callback);// callback为sdk初始化回调
 */
public final class BDGameSDK {
	/**
	 * Saved by init and read by login, loginLocal, the service connection and the UI-thread hops
	 * in the remote pay and authentication callbacks, so all of these depend on init having run
	 * first.
	 */
	private static Activity activity;
	/**
	 * Defaults to true and is written here only by setHorizontalLogin; it is public so other code
	 * can read the preference.
	 */
	public static boolean horizontalLogin = true;

	/**
	 *使用了oaid标识数据，增加oaid字段以便获取。建议开发者使用此种方式获取设备id
	 */
	public static String oaid = "";

	// 长连接,服务
	public static PlatformService mIService = null;
	/**
	 * Set to true when a binder arrives; onServiceDisconnected clears only mIService, not this
	 * flag.
	 */
	public static boolean isConnected = false;
	/**
	 * Set to true once a login started through the remote session reports back through
	 * serviceLoginResponse.
	 */
	public static boolean isServiceConnected = false;

	/**
	 * 初始化的时候保存的setting，登录等需要使用
	 */
	private static BDGameSDKSetting setting;

	/**
	 * Set by initApplication; init and the fallback branch of conn throw a RuntimeException while
	 * it is still false.
	 */
	private static boolean initialized = false;

	/**
	 * Kept so that the fallback branch of conn can repeat AccountHelper.init with the same
	 * callback the game passed to init.
	 */
	private static IResponse<Void> initCallback;
	/**
	 * Passed to CallbackActivity.login when the remote session starts. It forwards the login
	 * result to loginResponse, which login or loginLocal must already have set, and then loads
	 * float-window data using the shared context.
	 */
	private static IResponse<Void> serviceLoginResponse = new IResponse<Void>() {

		@Override
		public void onResponse(int resultCode, String resultDesc, Void extraData) {
			Log.i("Changer", "login 获取悬浮窗数据 ： iResponseGameService");
			isServiceConnected = true;
			loginResponse.onResponse(resultCode, resultDesc, null);
			AccountHelper.loadFloatWindowData(ResourceHolder.holder.instance.context, null);
		}

	};
	/**
	 * Reads the static setting in onServiceConnected, so init must have stored a setting before
	 * any binding delivers a binder.
	 */
	public static ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With mIService null, every method that checks it falls back to the SdkFacade path
			// again.
			mIService = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface can return null, and the else branch below then runs the same native
			// initialisation that init performs.
			mIService = PlatformService.Stub.asInterface(service);
			isConnected = true;
			Log.i("GameService", "GameService init start");
			if (mIService != null) {
				Log.i("GameService", "GameService init start");
				LoginSession mInfo = new LoginSession();
				// Values are copied field by field as written: the app ID goes into userId and
				// the app key into token. Keep this mapping unless the service side changes
				// too.
				mInfo.userId = setting.getAppID();
				mInfo.token = setting.getAppKey();
				mInfo.displayName = DeviceInfo.getChannelId();
				mInfo.flags = DeviceInfo.getUidPreferType();
				// RELEASE maps to NORMAL; every other domain maps to SPECIAL.
				mInfo.mode = setting.getDomain() == BDGameSDKSetting.Domain.RELEASE ? LoginSession.SessionMode.NORMAL
						: LoginSession.SessionMode.SPECIAL;
				// 0为竖屏，1为横屏
				mInfo.setState(setting.getOrientation() == BDGameSDKSetting.Orientation.PORTRAIT ? 0 : 1);

				try {
					// The callback ignores its status, token and url, and always starts the client
					// login with an empty string and serviceLoginResponse.
					mIService.startSession(mInfo, new Callback.CallbackStub() {
						@Override
						public void notifyResult(int status, String token, String url) {

							Log.i("GameService",
									"start client login");
							CallbackActivity.login(activity,
									"", serviceLoginResponse);
						}

					});
				} catch (RemoteException e) {
					// On RemoteException the session is not started and no login or callback
					// follows.
					e.printStackTrace();
				}
			} else {

				// This repeats the steps of init: it checks the initialized flag, stores the app
				// key, fills the context only when it is absent, and calls AccountHelper.init with
				// the saved callback.
				Log.i("GameService",
						"init client native");
				if (!initialized) {
					throw new RuntimeException(
							"please call initApplication method in you Application frist");
				}

				ResourceHolder.holder.instance.appKey = setting.getAppKey();

				if (ResourceHolder.holder.instance.context == null) {
					ResourceHolder.holder.instance.context = activity;
				}

				AccountHelper.init(activity, setting, initCallback);
			}
		}

	};

	/**
	 * Stored by setSuspendWindowChangeAccountListener and reused by changeAccount; it stays null
	 * until that setter runs.
	 */
	private static IResponse<Void> suspendWindowListener = null;
	/**
	 * Set by login and loginLocal so that serviceLoginResponse can forward results from the
	 * remote-session login.
	 */
	private static IResponse<Void> loginResponse;

	private BDGameSDK() {
	}

	/**
	 * 在Application中调用的初始化
	 *
	 * @param application application
	 */
	public static void initApplication(Application application) {
		// The application context is stored first; init replaces it with the activity only when it
		// is still null.
		ResourceHolder.holder.instance.context = application.getApplicationContext();
		AdPlaceResolver.init(application);
		GameUpdateManager.getInstance();
		GameUpdateManager.initApplication(application);
		// The flag is set before the identifier library starts, and a failure there is only
		// logged, so the flag stays true either way.
		initialized = true;
		attachBaseContext(application);
	}

	public static void attachBaseContext(Context base){
		try {
			JLibrary.InitEntry(base);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 初始化sdk
	 *
	 * @param activity activity
	 * @param setting  BDGameSDKSetting
	 * @param callback IResponse<Void>
	 */
	public static void init(final Activity activity, final BDGameSDKSetting setting,
			IResponse<Void> callback) {
		PassportInitializer.initGlobalCallback(activity.getApplicationContext());
		Log.i("BDGameSDK", "Version: " + SdkFacade.getVersion());

		// These fields are assigned before the initialized check, so they keep the new values even
		// when the check throws.
		BDGameSDK.activity = activity;
		BDGameSDK.setting = setting;
		BDGameSDK.initCallback = callback;

		if (!initialized) {
			throw new RuntimeException(
					"please call initApplication method in you Application first");
		}

		ResourceHolder.holder.instance.appKey = setting.getAppKey();

		if (ResourceHolder.holder.instance.context == null) {
			ResourceHolder.holder.instance.context = activity;
		}
		// The init result reaches the game through AccountHelper.init; init itself never invokes
		// the callback.
		AccountHelper.init(activity, setting, callback);

		// mobstat统计
		SdkStats.getInstance().init(activity.getApplicationContext());
        // Carries the device CUID and the app ID as the extend payload of the performance tag
        // created below; a JSONException leaves the object partly filled.
        JSONObject appidObj = new JSONObject();
        try {
            appidObj.put("CUID", DeviceId.getCUID(activity));
            appidObj.put("AppId", setting.getAppID());
        } catch (JSONException ignored) {
        }

		PerformanceTag initTag = PerformanceTag.create(1);
		initTag.extend = appidObj;
		PerformanceTagManager.enqueue(activity, initTag);

        // Tag 73 is enqueued only while the stored InitBefore flag reads false, and the flag is
        // then set to true, so later init calls skip it.
        if (!PrefsStore.getInstance(activity).getBoolean("InitBefore")) {
            PerformanceTagManager.enqueue(activity, PerformanceTag.create(73));
            PrefsStore.getInstance(activity).putBoolean("InitBefore", true);
        }

		try {
			// The OAID arrives asynchronously. oaid stays an empty string until the listener
			// reports a supplier that is non-null and supported, and an exception from InitSdk is
			// only logged.
			MdidSdkHelper.InitSdk(activity.getApplicationContext(),true, new IIdentifierListener() {
				@Override
				public void OnSupport(boolean b, IdSupplier idSupplier) {
					if (idSupplier != null
							&& idSupplier.isSupported()) {
						BDGameSDK.oaid = idSupplier.getOAID();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}


        //检测sim卡存在情况
        if(DeviceUtils.hasSimCard(activity)){
            // One event is recorded on each init call, depending on whether a SIM card is
            // detected.
            LogStore.getInstance(activity).record("has_sim_card");
        }else {
            LogStore.getInstance(activity).record("no_sim_card");
        }
	}

	/**
	 * 获取init时保存的setting
	 *
	 * @return BDGameSDKSetting
	 */
	public static BDGameSDKSetting getSetting() {
		// Returns null before init; loginLocal calls getMode on this value, so it needs init to
		// have run.
		return setting;
	}

	/**
	 * 悬浮窗切换账号回调
	 *
	 * @param activity                      activity
	 * @param suspendWindowChangerListener IResponse<Void>
	 */
	public static void setSuspendWindowChangeAccountListener(Activity activity,
			IResponse<Void> suspendWindowChangerListener) {
		// The listener is kept for changeAccount and is also wrapped as the float-window
		// account-change callback and registered as the exit callback.
		BDGameSDK.suspendWindowListener = suspendWindowChangerListener;
		AdPlaceResolver.setChangeAccountCallback(
				SdkFacade.ChangerCallback.create(activity, suspendWindowChangerListener));
		SdkFacade.registerExitCallback(activity, suspendWindowChangerListener);
	}

	/**
	 * 历史sessionid失效监听
	 *
	 * @param listener IResponse<Void>
	 */
	public static void setSessionInvalidListener(IResponse<Void> listener) {

		Log.i("GameService", "setSessionInvalidListener client  native");
		// Each call replaces the previous handler; destroy later marks it inactive and drops it.
		ResourceHolder.holder.instance.sessionInvalidHandler = new ResourceHolder.SessionInvalidHandler(listener);

	}

	/**
	 * 登录
	 *
	 * @param loginListener IResponse<Void>
	 */
	public static void login(IResponse<Void> loginListener) {
		// The listener is stored before the facade login starts, so a remote-session login
		// finishing later can forward to it.
		LogStore.getInstance(activity).record("login");

		PassportInitializer.initGlobalCallback(activity);
		loginResponse = loginListener;
		SdkFacade.login(activity, loginListener);

	}

	/**
	 * 本地登陆
	 *
	 * @param loginListener
	 */
	public static void loginLocal(IResponse<Void> loginListener) {
		// Acts only in WEAK_LINE mode; in any other mode nothing happens and the listener is never
		// called.
		if ((getSetting().getMode() != null) && (getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE)) {
			loginResponse = loginListener;

            SdkFacade.loginLocal(activity, loginListener);
        }
	}

	/**
	 * 检测是否安装辅助助手
	 *
	 * @param activity         activity
	 * @param InstallerListner IResponse<Void>
	 */
	public static void isInstallGameHelp(Context activity, IResponse<Void> InstallerListner) {
	}

	/**
	 * 游戏升级检测
	 *
	 * @param context          context
	 * @param checkUpdListener ICallback<GameUpdateModel>
	 * @return boolean
	 */
	public static boolean queryGameUpdateInfo(Context context,
			ICallback<GameUpdateModel> checkUpdListener) {
		Log.d("BDGameSDKLog", "游戏升级检测");
		GameUpdateManager.getInstance();
		// Returns the boolean from GameUpdateManager.checkUpdate unchanged; the result itself
		// arrives through checkUpdListener.
		return GameUpdateManager.checkUpdate(context, checkUpdListener);
	}

	/**
	 * 游戏升级检测
	 *
	 * @param activity activity
	 * @return boolean
	 */
	public static boolean queryGameUpdateInfo(Activity activity) {
		Log.d("BDGameSDKLog", "游戏升级检测");
		GameUpdateManager.getInstance();
		// Same check as the overload above, but it passes an ApkUpdater.UpdateCallback built on
		// the activity instead of a caller-supplied listener.
		return GameUpdateManager.checkUpdate(activity, new ApkUpdater.UpdateCallback(activity));
	}

	/**
	 * 销毁
	 */
	public static void destroy() {
		// Clears the account-change callback, removes the float view and stops the session. It
		// does not unbind conn or clear mIService.
		AdPlaceResolver.setChangeAccountCallback(null);
		AdPlaceResolver.closeFloatView();
		SdkFacade.stopSession(ResourceHolder.holder.instance.context);

		// 释放会话失效监听及其任务
		ResourceHolder resources = ResourceHolder.holder.instance;
		if (resources.sessionInvalidHandler != null) {
			// The handler is marked inactive before the reference is dropped, so any code still
			// holding it sees that it is no longer active.
			resources.sessionInvalidHandler.active = false;
		}
		resources.sessionInvalidHandler = null;
		if (resources.refreshTask != null) {
			resources.refreshTask.setRunning(false);
		}
		resources.refreshTask = null;
	}

	/**
	 * 是否处于已登录状态
	 *
	 * @return boolean
	 */
	public static boolean isLogined() {

		// On the remote path the result is the service's isReady, or false when the call throws.
		if (mIService != null) {
			Log.i("GameService",
					"start client isLogined");
			try {
				return mIService.isReady();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		return SdkFacade.isLoggedIn();
	}

	/**
	 * 返回已登录用户的uid
	 *
	 * @return uid
	 */
	public static String getLoginUid() {

		// On the remote path a RemoteException produces the literal string "loginUid error" rather
		// than null.
		if (mIService != null) {
			Log.i("GameService",
					"start client getLoginUid");
			try {
				return mIService.getUserName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return "loginUid error";
		}
		return SdkFacade.getLoginUid();
	}

	/**
	 * 返回已登录用户的AccessToken
	 *
	 * @return access_token
	 */
	public static String getLoginAccessToken() {

		// On the remote path a RemoteException produces the literal string "AccessToken error".
		if (mIService != null) {
			Log.i("GameService",
					"start client getLoginAccessToken");
			try {
				return mIService.getUid();
			} catch (RemoteException e) {
				e.printStackTrace();
				return "AccessToken error";
			}
		}
		return SdkFacade.getAccessToken();
	}

	/**
	 * 登出
	 */
	public static void logout() {

		// On the remote path the method returns after the service call and does not reach
		// SdkFacade.logout.
		if (mIService != null) {
			Log.i("GameService",
					"start client logout");
			try {
				mIService.isSignedIn();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		}

		SdkFacade.logout(ResourceHolder.holder.instance.context);

	}

	/**
	 * 需要支付后的订单id时使用此方法
	 *
	 * @param activity         activity
	 * @param order            PayOrderInfo
	 * @param accessToken      String
	 * @param paymentListener IResponse<PayOrderInfo>
	 * @return boolean
	 */
	public static boolean pay(Activity activity, PayOrderInfo order, String accessToken,
			IResponse<PayOrderInfo> paymentListener) {
		// This overload always goes through SdkFacade, whether or not a service is bound.
		return SdkFacade.pay(activity, order, accessToken, paymentListener);
	}

	/**
	 * @param order    PayOrderInfo
	 * @param accessToken  String
	 * @param iResponse IResponse<PayOrderInfo>
	 * @return boolean
	 */
	public static boolean pay(PayOrderInfo order, String accessToken,
			final IResponse<PayOrderInfo> iResponse) {

		// GameService
		if (mIService != null) {
			Log.i("pay=============",
					"start client pay");
			// Order fields are mapped as follows: cooperator serial to token, product name to
			// label, total price in cents to time, ratio to code, ext info to message and cpUid to
			// detail. accessToken is not sent on this path.
			PaymentRequest request = new PaymentRequest();
			request.setToken(order.getCooperatorOrderSerial());
			request.label = order.getProductName();
			request.time = order.getTotalPriceCent();
			request.code = order.getRatio();
			request.message = order.getExtInfo();
			request.detail = order.getCpUid();
			try {
				// Returns true as soon as the request is sent and false only on RemoteException.
				// The result is posted to the UI thread of the saved activity with status, token
				// and null extra data.
				mIService.startPayment(request, null, new Callback.CallbackStub() {

					@Override
					public void notifyResult(final int status, final String token,
							String url) {
						Log.i("pay=============", "pay onResponse");
						BDGameSDK.activity.runOnUiThread(new Runnable() {
							public void run() {
								iResponse.onResponse(status, token, null);
							}
						});
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
			return true;

		}

		// The fallback passes the shared ResourceHolder context, not an activity.
		return SdkFacade.pay(ResourceHolder.holder.instance.context, order, accessToken, iResponse);
	}

	/**
	 *
	 * @param orderSerialNumber orderSerialNumber
	 * @param Callback          IResponse<PayRecord>
	 * @return boolean
	 */
	public static boolean queryPayOrderStatus(final String orderSerialNumber,
			final IResponse<PayRecord> Callback) {
		// Always handled by SdkFacade with the shared context, even when a service is bound.
		return SdkFacade.queryOrderStatus(ResourceHolder.holder.instance.context, orderSerialNumber,
				Callback);
	}

	/**
	 * 关闭展位（移除view）
	 *
	 * @param activity
	 */
	public static void closeFloatView(Activity activity) {
		AdPlaceResolver.closeFloatView();
	}

	/**
	 * 显示展位（将view添加进window）
	 *
	 * @param activity activity
	 */
	public static void showFloatView(Activity activity) {
		AdPlaceResolver.showFloatView(activity);
	}

	/**
	 * 显示展位（将view添加进window）
	 *
	 * @param activity activity
	 */
	public static void showFloatView(Activity activity, final int downOnOff, final String url,
			final String buildH5) {
		CallbackActivity.showFloatView(activity, downOnOff, url, buildH5, new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {

			}
		});
	}

	/**
	 * 获取公告信息
	 */
	public static void getAnnouncementInfo(Context context) {

		Log.i("GameService",
				"getAnnouncementInfo  native");
		AdPlaceResolver.loadAnnouncement();
	}

	/**
	 * 生命周期回调
	 *
	 * @param activity activity
	 */
	public static void onResume(Activity activity) {
		SdkFacade.onResume();
	}

	/**
	 * 生命周期回调
	 *
	 * @param activity activity
	 */
	public static void onPause(Activity activity) {
		SdkFacade.onPause();
	}

	/**
	 * 退出游戏
	 *
	 * @param activity        activity
	 * @param exitListener OnGameExitListener
	 */
	public static void gameExit(Activity activity, OnGameExitListener exitListener) {
		// Exit handling is delegated entirely to GameExitHelper.
		GameExitHelper.exitGame(activity, exitListener);
	}

	/**
	 * 登陆用户是否已申请实名认证
	 *
	 * @param context                 context
	 * @param onIdentityVerifyListener IResponse<Integer>
	 * @return boolean
	 */
	public static boolean queryLoginUserAuthenticateState(Context context,
			final IResponse<Integer> onIdentityVerifyListener) {

		// Returns false on the remote path when the service call fails. The state string is parsed
		// with Integer.parseInt on the UI thread, so a non-numeric state throws there.
		if (mIService != null) {
			Log.i("GameService", "start queryLoginUserAuthenticateState");
			try {
				mIService.queryAuthenticateState(new Callback.CallbackStub() {

					@Override
					public void notifyResult(final int status, final String token,
							final String state) {
						BDGameSDK.activity.runOnUiThread(new Runnable() {
							public void run() {
								onIdentityVerifyListener.onResponse(status, token, Integer.parseInt(state));
							}
						});
					}
				});
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		 Log.i("GameService","queryLoginUserAuthenticateState  native");
		 return SdkFacade.queryAuthenticateState(context, onIdentityVerifyListener);
	}

	/**
	 * 防沉迷
	 *
	 * @param activity      activity
	 * @param callbackTime IResponse<Long>
	 * @return boolean
	 */
	public static boolean queryAntiAddiction(Activity activity,
			final IResponse<Long> callbackTime) {
		return SdkFacade.queryAntiAddiction(callbackTime);
	}

	public static void setAntiAddictionListener(final IResponse<Long> listener) {
		SdkFacade.setAntiAddictionListener(listener);
		Log.d("BDGameSDKLog","接入防沉迷逻辑");
	}

	/**
	 * The dialog is shown only when init has stored an activity, but it is built on the activity
	 * passed in; any exception while showing it is logged.
	 */
	public static void forceCloseDialog(final Activity activity) {
		try {
			if (BDGameSDK.activity != null) {
				AppForceCloseDialog dialog = new AppForceCloseDialog(activity);
				dialog.setButtonA(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// destroy runs first so that the float view, session and background
							// tasks are released before the process is killed.
							BDGameSDK.destroy();
							activity.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}
				);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集用户数据
	 *
	 * @param tag    String
	 * @param kvData Map<String, String>
	 */
	@SuppressLint("NewApi")
	public static void onTag(String tag, Map<String, String> kvData) {

		// GameService

		if (mIService != null) {
			// On the remote path the map is flattened into a JSON array of key/value objects, for
			// example {"level":"5"} becomes [{"key":"level","value":"5"}], and sent with the tag.
			// Any exception, including one from a null map, is logged and the method returns
			// without trying the facade.
			Log.i("GameService", "start onTag");
			try {
				JSONArray jsonArray = new JSONArray();
				JSONObject subObj;
				for (String e : kvData.keySet()) {
					subObj = new JSONObject();
					subObj.put("key", e);
					subObj.put("value", kvData.get(e));
					jsonArray.put(subObj);
				}

				Log.i("GameService", "onTag json:" + jsonArray.toString());
				mIService.setConfig(tag, jsonArray.toString());
				return ;
			} catch ( Exception e) {
				e.printStackTrace();
			}
			return;

		}

		Log.i("GameService", "onTag  native");
		// The facade path receives the map unchanged.
		SdkFacade.trackEvent(ResourceHolder.holder.instance.context, tag, kvData);

	}

	/**
	 * 获取登陆用户
	 *
	 * @param context context
	 * @return BDPlatformUser
	 */
	public static BDPlatformUser getLoginUser(Context context) {
		// The user object is created before the remote call. A null ServiceInfo returns null,
		// while a RemoteException returns this still-empty user.
		if (mIService != null) {
			BDPlatformUser user = new BDPlatformUser();
			try {
				ServiceInfo info = mIService.getAccountInfo();
				if (info == null) {
					return null;
				}

				user.setBaiduAccountName(info.extra);
				user.setBaiduBDUSS(info.appKey == null ? "" : info.appKey);
				user.setBaiduOAuthAccessToken(info.url);
				user.setBaiduOAuthUid(info.appId);
				user.setDisplayName(info.token);
				user.setGuest(info.active);
				user.setThirdPartyUser(info.verified);
				user.setUid(info.title);
				BDPlatformUser.UserType userType = BDPlatformUser.UserType.Unknown;
				// Codes 0 to 3 select a user type; any other code leaves the Unknown value
				// assigned above.
				switch (info.code) {
					case 0: {
						userType = BDPlatformUser.UserType.Unknown;
						break;
					}

					case 1: {
						userType = BDPlatformUser.UserType.Baidu;
						break;
					}

					case 2: {
						userType = BDPlatformUser.UserType.Duoku;
						break;
					}

					case 3: {
						userType = BDPlatformUser.UserType._91;
						break;
					}
				}
				user.setUserType(userType);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return user;
		}

		return SdkFacade.getCurrentUser(context);
	}

	/**
	 * 修改密码
	 *
	 * @param context context
	 */
	public static void modifyPassword(Context context) {

		// On the remote path the method returns after the service call and never reaches
		// SdkFacade.changePassword.
		if ( mIService != null) {
			Log.i("GameService", "start modifyPassword");
			try {
				mIService.destroy();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return ;
		}
		Log.i("GameService", "modifyPassword  native");
		SdkFacade.changePassword(context);
	}

	/**
	 * 是否绑定手机号
	 *
	 * @param context context
	 */
	public static boolean hasBindPhoneNum(Context context) {
		if (mIService != null) {
			Log.i("GameService", "start hasBindPhoneNum");
			try {
				// Returns false when the remote call throws.
				return mIService.isDebug();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return false;
		}
		Log.i("GameService", "hasBindPhoneNum  native");
		return SdkFacade.hasBindPhoneNum();
	}

	/**
	 * 获取当前渠道
	 *
	 * @param context context
	 */
	public static String getChannel(Context context) {
		Log.i("GameService", "getChannel  native");
		return SdkFacade.getChannel(context);
	}

	/**
	 * 进入充值记录列表
	 *
	 * @param context context
	 */
	public static void enterRechargeHistory(Context context) {
		// On the remote path the method returns early; only the native path falls through to
		// showOrderDetail.
		if (mIService != null) {
			Log.i("GameService", "start enterRechargeHistory");
			try {
				mIService.initialize();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		} else {
			Log.i("GameService", "enterRechargeHistory  native");
		}
		SdkFacade.showOrderDetail(context);
	}

	/**
	 * 更换绑定手机号
	 *
	 * @param context context
	 */
	public static void changeBindPhoneNum(Context context) {

		// On the remote path the method returns early and never reaches SdkFacade.changeBindPhone.
		if (mIService != null) {
			Log.i("GameService", "start changeBindPhoneNum");
			try {
				mIService.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return ;
		}
		Log.i("GameService", "changeBindPhoneNum  native");
		SdkFacade.changeBindPhone(context);
	}

	/**
	 * 绑定手机号
	 *
	 * @param context context
	 */
	public static void bindPhoneNum(Context context) {

		// On the remote path the method returns early and never reaches SdkFacade.bindMobile.
		if (mIService != null) {
			Log.i("GameService", "start bindPhoneNum");
			try {
				mIService.resume();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return ;
		}
		Log.i("GameService", "bindPhoneNum  native");
		SdkFacade.bindMobile(context);
	}

	/**
	 * 切换账号
	 *
	 */
	public static void changeAccount() {
		// Passes the listener saved by setSuspendWindowChangeAccountListener, which is null if
		// that setter was never called.
		SdkFacade.changeAccount(ResourceHolder.holder.instance.context, suspendWindowListener);
	}

	
	public static String getMobAdPlaceId(AdPlaceIdType type) {
		return SdkFacade.getAdPlaceId(type);
	}

	public static boolean isSupportMobAd() {
		return SdkFacade.isAdSdkAvailable();
	}

	public static void reportUserData(String userData) {
		AdPlaceResolver.reportUserData(userData);
	}

	public static void setHorizontalLogin(boolean isHorizontal) {
		// Only stores the flag; nothing else in this class reads it.
		horizontalLogin = isHorizontal;
	}

	/** 广告位Id类型枚举变量 */
	public static enum AdPlaceIdType {

		/** Banner广告位Id */
		BANNER,
		/** 插屏广告位id */
		INTERSTITIAL,
		/** 激励视频广告位id */
		REWARD
	}
}
