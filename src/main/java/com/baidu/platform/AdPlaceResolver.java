/*
 * Static entry point for the float ball and the web pages it opens. It keeps one FloatView plus
 * the last operation data and unread count, so a newly created ball starts with the current count.
 * To open a page, it builds an Intent for BDContainerActivity with a function code and a URL and
 * hands it to the shared ContainerLauncher. If no operation data is cached yet, it first loads
 * that data through AccountHelper. The context used is the game Activity once showFloatView has
 * run, and the Application from init before that.
 */
package com.baidu.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.bridge.AccountHelper;
import com.baidu.platform.floatview.FloatView;
import com.baidu.platform.model.OperationInfo;
import com.baidu.platform.request.DataRequest;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.config.ChannelManager;
import com.baidu.platformsdk.config.RequestExecutor;

/**
 * 悬浮球、悬浮窗菜单页、公告页与运营数据（act 200/201）的入口
 */
public final class AdPlaceResolver {

	/** 打开悬浮窗菜单页 / 公告页的功能码（见EventHandler） */
	static final int FUNCTION_FLOAT_VIEW = 10001;
	static final int FUNCTION_ANNOUNCE_VIEW = 10002;

	/**
	 * At most one ball is tracked; it is replaced only when the previous one is gone or hidden.
	 */
	private static FloatView floatView;
	private static OperationInfo operationInfo;
	/**
	 * Kept apart from floatView so a count set while no ball exists still reaches the next ball
	 * created.
	 */
	private static int unreadCount;
	private static ICallback changeAccountCallback;

	private AdPlaceResolver() {
	}

	public static void init(Application application) {
		PlatformManager.getInstance().context = application;
		// Push messages carrying a page URL open the float page; a null or empty URL falls back to
		// the operation page.
		PlatformManager.getInstance().pushHandler = new PlatformManager.PushHandler() {
			@Override
			public void handlePush(String url) {
				openFloatPage(url);
			}
		};
	}

	/**
	 * 悬浮窗切换账号后的回调，null为清除
	 */
	public static void setChangeAccountCallback(ICallback callback) {
		changeAccountCallback = callback;
	}

	/**
	 * 悬浮窗菜单页中点了切换账号：打开平台的切换账号页，结果交给设置的回调
	 */
	public static void changeAccount() {
		if (changeAccountCallback != null) {
			GameUpdateManager.startAccountAction(getContext(), changeAccountCallback);
		}
	}

	public static void showFloatView(Activity activity) {
		// Stored before the visibility check, so later pages start from this Activity even when
		// the existing ball is reused.
		PlatformManager.getInstance().gameActivity = activity;
		if (floatView != null && floatView.isVisible()) {
			return;
		}
		floatView = new FloatView(activity);
		floatView.setUnreadCount(unreadCount);
		floatView.show();
	}

	public static void closeFloatView() {
		if (floatView != null) {
			floatView.hide();
			floatView = null;
		}
	}

	/**
	 * 打开公告页；还没有运营数据时先加载
	 */
	public static void loadAnnouncement() {
		if (operationInfo != null) {
			openAnnouncement();
			return;
		}
		// The callback does not read info. The announcement opens only if announceInfo.url already
		// holds a non-empty URL when loading succeeds. A non-zero code is dropped silently.
		AccountHelper.loadFloatWindowData(getContext(), new ICallback<OperationInfo>() {
			@Override
			public void onCallback(int code, String message, OperationInfo info) {
				if (code == 0) {
					openAnnouncement();
				}
			}
		});
	}

	private static void openAnnouncement() {
		if (!TextUtils.isEmpty(FloatView.announceInfo.url)) {
			openContainer(FUNCTION_ANNOUNCE_VIEW, null);
		}
	}

	/**
	 * 打开悬浮窗菜单页，url为空时用运营数据中的页面；还没有运营数据时先加载
	 */
	public static void openFloatPage(final String url) {
		// Choice order is an explicit URL first, then the cached operateUrl, then a fresh load.
		// Example: openFloatPage(null) with operationInfo cached opens operationInfo.operateUrl
		// without any request.
		if (!TextUtils.isEmpty(url)) {
			openContainer(FUNCTION_FLOAT_VIEW, url);
		} else if (operationInfo != null) {
			openContainer(FUNCTION_FLOAT_VIEW, operationInfo.operateUrl);
		} else {
			// The loaded info serves this call only and is not stored, so operationInfo stays null
			// until setOperationInfo runs.
			AccountHelper.loadFloatWindowData(getContext(), new ICallback<OperationInfo>() {
				@Override
				public void onCallback(int code, String message, OperationInfo info) {
					if (code == 0) {
						openContainer(FUNCTION_FLOAT_VIEW, info.operateUrl);
					}
				}
			});
		}
	}

	private static void openContainer(int functionCode, String url) {
		Context context = getContext();
		Intent intent = new Intent(context, BDContainerActivity.class);
		// Starting an Activity from the Application context requires FLAG_ACTIVITY_NEW_TASK; when
		// started from the game Activity, the page joins that Activity's task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("function_code", functionCode);
		intent.putExtra("bdp_operate_url", url);
		PlatformManager.getInstance().containerLauncher.init(context, intent);
	}

	/**
	 * 上报游戏的用户数据（act 201），需已登录
	 */
	public static void reportUserData(String userData) {
		String accessToken = GameUpdateManager.getAccessToken();
		if (TextUtils.isEmpty(accessToken)) {
			return;
		}
		RequestExecutor.create().execute(DataRequest.create(getContext(), accessToken, userData),
				RequestExecutor.emptyCallback);
	}

	/**
	 * 广告位id，取自包内渠道信息中以类型名为键的值，没有时为null
	 */
	public static String getPlaceId(BDGameSDK.AdPlaceIdType type) {
		return ChannelManager.getChannelValue(getContext(), type.name());
	}

	/**
	 * 运营数据：悬浮窗菜单页、公告地址与未读数
	 */
	public static void setOperationInfo(OperationInfo info) {
		// info must be non-null. This also overwrites the shared announcement URL and pushes the
		// unread count to the live ball, if there is one.
		operationInfo = info;
		FloatView.announceInfo.url = info.announceUrl;
		setUnreadCount(info.unRead);
	}

	public static void setUnreadCount(int count) {
		unreadCount = count;
		if (floatView != null) {
			floatView.setUnreadCount(count);
		}
	}

	/**
	 * 退出游戏前关闭悬浮球，然后回调
	 */
	public static void resolve(Activity activity, ResolveCallback callback) {
		closeFloatView();
		if (callback != null) {
			callback.onResolved();
		}
	}

	private static Context getContext() {
		PlatformManager platform = PlatformManager.getInstance();
		return platform.gameActivity != null ? platform.gameActivity : platform.context;
	}
}
