/*
 * Logs the device in as a guest, reusing the cached user when one exists and otherwise creating a
 * new guest identity. The user is then passed to ProtocolContext.login and saved, the session is
 * cleared, and a two-step sync is queued on the shared executor.
 */
package com.baidu.platformsdk.login;

import android.content.Context;

import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.config.SessionData;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.login2.LoginToken;
import com.baidu.platformsdk.utils.LogStore;

import java.util.UUID;

public final class GuestLogin {

	public static void loginAsGuest(final Context context) {
		
		CachedLoginUser user = CachedLoginUser.restore(context);
		if (user == null) {
			user = new CachedLoginUser();
			// Removing the four dashes from a random UUID leaves 32 characters, used as both guest
			// id and account name. The display name keeps only the first 8.
			String id = UUID.randomUUID().toString().replaceAll("-", "");
			user.guestId = id;
			user.accountName = id;
			user.displayName = id.substring(0, 8);
			user.accessToken = "";
			user.guest = true;
			
			LoginToken cre = new LoginToken();
			cre.type = 0;
			cre.uid = "0";
			cre.sign = "0";
			user.credentials = cre;
			// Set only when a new guest is created here, not when a cached user was restored.
			PrefsStore.getInstance(context).putBoolean("nativeGuest", true);
		}
		ProtocolContext.getInstance().login(context, user);
		user.save(context);
		ProtocolContext.getInstance().setSession((SessionData) null);
		syncInBackground(context);
		LogStore.getInstance(context).onEvent("guest_set_offline");
	}
	
	private static void syncInBackground(final Context context) {
		try {
			RequestExecutor.getSharedExecutor().submit(new Runnable() {
				public void run() {
					// The single request runs only after executeWithRetry returns true.
					if (RequestExecutor.executeWithRetry(context, RequestExecutor.emptyCallback)) {
						RequestExecutor.executeOnce(context, RequestExecutor.emptyCallback);
					}
				}
			});
		} catch (Exception e) {
			// A failed submit is printed and swallowed, so the guest login above still stands.
			e.printStackTrace();
		}
	}
}
