/*
 * Routes state events from the float window's web pages using the state_code field of a JSON
 * string. An account switch starts the account-change flow, and a failed session is reported to
 * LoginSession.
 */
package com.baidu.platform;

import android.content.Context;

import com.baidu.platformsdk.login.LoginSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗网页发出的平台事件：2005 切换账号，1004 会话失效
 */
public final class EventDispatcher {

	public static final int STATE_ACCOUNT_CHANGED = 2005;
	public static final int STATE_SESSION_FAILED = 1004;

	private static final EventDispatcher instance = new EventDispatcher();

	private EventDispatcher() {
	}

	public static EventDispatcher getInstance() {
		return instance;
	}

	public static void notifyAccountChanged(String stateJson) {
		// Both notify methods take the same path; the code inside the JSON decides the action, not
		// which method was called.
		dispatch(stateJson);
	}

	public static void notifySessionFailed(String stateJson) {
		dispatch(stateJson);
	}

	/**
	 * 按state_code分发：切换账号交给AdPlaceResolver，会话失效走平台的登录失效通知（到游戏的会话失效监听）
	 */
	static void dispatch(String stateJson) {
		int stateCode;
		try {
			// Malformed JSON, or a state_code that is missing or not readable as a number, is
			// logged and dropped. Codes other than the two constants are ignored.
			stateCode = new JSONObject(stateJson).getInt("state_code");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		if (stateCode == STATE_ACCOUNT_CHANGED) {
			AdPlaceResolver.changeAccount();
		} else if (stateCode == STATE_SESSION_FAILED) {
			Context context = PlatformManager.getInstance().context;
			LoginSession.InstanceHolder.instance.notifyLoginStateInvalid(context);
		}
	}
}
