/*
 * Converts a polling interval given in minutes as a string into milliseconds for the wrapped
 * callback, or reports -2 when the string is empty or not a long. The incoming status is ignored,
 * and with a null callback nothing happens.
 */
package com.baidu.platformsdk.login;

import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;

/**
* 从网络拿到了最新的轮询间隔
*/
public final class IntervalCallback implements ICallback
{
	AnnouncementLoader loader;
	ICallback callback;
	
	public IntervalCallback(AnnouncementLoader loader, ICallback callback)
	{
		this.loader = loader;
		this.callback = callback;
	}
	
	@Override
	public final void onCallback(int statusCode, String error, Object data)
	{
		String value = null;
		value = (String)data;
		if(callback != null)
		{
			do 
			{
				if(TextUtils.isEmpty(value))
					break;
				try
				{
					long interval = Long.parseLong(value);
					// Example: "5" becomes 5 * 1000 * 60 = 300000 ms.
					callback.onCallback(0, "", interval * 1000 * 60);
					return;
				}catch (Exception e) {
				}				
			}while(false);
			callback.onCallback(-2, "AnnounceTimeInterval: format error", null);
		}
	}
}
