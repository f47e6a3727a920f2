/*
 * Converts the real-name auth result for queryAuthenticateState. On code 0 it turns
 * RealNameAuthInfo.isRealNameAuth into an int with Integer.valueOf and reports it, so "1" gives 1.
 * Any exception, such as one from null data, reports -2 with null message and data, and any other
 * code passes on with -1.
 */
package com.baidu.platformsdk;

import com.baidu.platformsdk.realname2.RealNameAuthInfo;

final class IntegerCallback implements ICallback
{
	final ICallback callback;
	final AccountManager manager;

	IntegerCallback(AccountManager tar, ICallback src)
	{
		this.manager = tar;
		this.callback = src;
	}

	public final void onCallback(int code, String msg, Object data)
	{
		RealNameAuthInfo temp = (RealNameAuthInfo)data;
		if (code == 0)
		{

			int result;
			try
			{
				result = Integer.valueOf(temp.isRealNameAuth).intValue();
				this.callback.onCallback(code, msg, Integer.valueOf(result));
			}
			catch (Exception e)
			{
				this.callback.onCallback(-2, null, null);
				return;
			}
		}
		else
		{
			this.callback.onCallback(code, msg, Integer.valueOf(-1));
		}
	}
}
