/*
 * Posted by queryOnlineTime to AccountManager's main-looper handler. The login user is read when
 * the task runs, not when it is posted, so a logout in between yields 0.
 */
package com.baidu.platformsdk;

import com.baidu.platformsdk.login.LoginSession;

/**
 * Always reports code 0 with currentUser.onlineTime, or 0 when there is no current user.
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
		long onlineTime = 0L;
		LoginSession loginManager = LoginSession.InstanceHolder.instance;
		if (loginManager.loginUser != null) {
			onlineTime = loginManager.loginUser.onlineTime;
		}
		this.callback.onCallback(0, "", Long.valueOf(onlineTime));
	}
}
