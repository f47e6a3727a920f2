/*
 * Starts the exit flow: exitGame debounces repeated taps, then sends a GameTagRequest whose result
 * reaches ExitCallback on the main thread. destroyGame waits for AdPlaceResolver to finish before
 * notifying the listener and destroying the SDK.
 */
package com.baidu.platformsdk.exit;

import android.app.Activity;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platform.AdPlaceResolver;
import com.baidu.platform.ResolveCallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.LoginSession;

public final class GameExitHelper {
	public static long lastExitClick = 0;

	public static void exitGame(Activity activity, OnGameExitListener listener) {
		// A call less than 1000 ms after the last accepted one is dropped: accepted at 5000,
		// ignored at 5600, accepted at 6100. Only accepted calls move lastExitClick.
		if (System.currentTimeMillis() - lastExitClick < 1000l) {
			return;
		}
		lastExitClick = System.currentTimeMillis();
		ExitCallback callback = new ExitCallback(activity, listener);
		GameTagRequest request = GameTagRequest.create(activity, LoginSession.InstanceHolder.instance.getAccessToken());
		RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
	}

	public static void destroyGame(Activity activity, final OnGameExitListener listener) {
		AdPlaceResolver.resolve(activity, new ResolveCallback() {
			@Override
			public void onResolved() {
				if (listener != null) {
					listener.onGameExit();
				}
				BDGameSDK.destroy();
			}
		});
	}
}
