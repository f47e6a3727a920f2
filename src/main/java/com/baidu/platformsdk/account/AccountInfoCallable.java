/*
 * Background check, used by AccountApi.checkLoginStatus, of whether the session's passport store
 * holds a passport of type 3; the answer is returned as the Callable result.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.login.LoginSession;

import java.util.concurrent.Callable;

final class AccountInfoCallable implements Callable {
	final Context context;
	final int type;

	AccountInfoCallable(Context context) {
		this.context = context;
		this.type = 3;
	}

	@Override
	public final Object call() {
		LoginSession session = LoginSession.InstanceHolder.instance;
		return session.passportStore.hasPassport(context, type);
	}
}
