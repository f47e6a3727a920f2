package com.baidu.platformsdk;

import com.baidu.platformsdk.login.LoginManager;

/**
 * Always reports code 0 with currentUser.expireTime, or 0 when there is no current user.
 */
final class LongCallbackTask implements Runnable
{
	final ICallback callback;
	final AccountManager manager;

	LongCallbackTask(AccountManager tar, ICallback src)
	{
		this.manager = tar;
		this.callback = src;
	}

	public final void run()
	{
		long balance = 0L;
		LoginManager loginManager = LoginManager.InstanceHolder.INSTANCE;
		if (loginManager.currentUser != null) {
			balance = loginManager.currentUser.expireTime;
		}
		this.callback.onCallback(0, "", Long.valueOf(balance));
	}
}
