/*
 * Holds the Activity that shows the float window page, so a session failure can finish it and
 * close the float ball.
 */
package com.baidu.platform.ui.manager;

import android.app.Activity;

import com.baidu.platform.AdPlaceResolver;

/**
 * 悬浮窗页面所在的Activity；会话失效时关闭悬浮窗页面与悬浮球
 */
public final class FloatWindowManager {

	private static final FloatWindowManager instance = new FloatWindowManager();

	public Activity activity;

	private FloatWindowManager() {
	}

	public static FloatWindowManager getInstance() {
		return instance;
	}

	public void handleSessionFailed() {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
		// Cleared even when the Activity was already finishing, so no reference to it is kept.
		activity = null;
		AdPlaceResolver.closeFloatView();
	}
}
