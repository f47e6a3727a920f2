/*
 * Writes a given cached login user to the session's passport store when called;
 * AccountApi.saveAccount runs it on a background CallableTask.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;

import java.util.concurrent.Callable;

final class AccountSaveCallable implements Callable {
	/**
	 * The reference is kept as given, so the user's state at the moment call runs is what gets
	 * stored.
	 */
	final CachedLoginUser cachedUser;
	final Context context;

	AccountSaveCallable(Context context, CachedLoginUser cachedUser) {
		this.context = context;
		this.cachedUser = cachedUser;
	}

	@Override
	public final Object call() {
		LoginSession.InstanceHolder.instance.storePassport(context, cachedUser);
		return null;
	}
}
