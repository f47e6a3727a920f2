/*
 * Adapts a raw update-check result for GameUpdateManager.checkUpdate: code 0 forwards the data
 * cast to GameUpdateModel, and any other code forwards null data.
 */
package com.baidu.platformsdk;

import com.baidu.platformsdk.update.GameUpdateModel;

 final class GameUpdateCallback implements ICallback
{
	final ICallback callback;
	final AccountManager manager;
	
	GameUpdateCallback(AccountManager tar, ICallback src)
	{
		this.manager = tar;
		this.callback = src;
	}
	
	public final void onCallback(int code, String msg, Object data)
	{
		GameUpdateModel temp = (GameUpdateModel)data;
		if (code == 0)
		{
			this.callback.onCallback(code, msg, temp);
		}
		else
		{
			this.callback.onCallback(code, msg, null);
		}
	}
}
