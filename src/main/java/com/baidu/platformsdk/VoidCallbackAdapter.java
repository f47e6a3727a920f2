/*
 * Forwards code, message and data unchanged to the wrapped callback; the data is cast to Void, so
 * only null data passes the cast.
 */
package com.baidu.platformsdk;

public final class VoidCallbackAdapter implements ICallback
{
	final ICallback callback;
	final GameUpdateManager manager;

	public VoidCallbackAdapter(GameUpdateManager tar, ICallback src)
	{
		this.manager = tar;
		this.callback = src;
	}

	public final void onCallback(int code, String msg, Object data)
	{
		Void temp = (Void)data;
		this.callback.onCallback(code, msg, temp);
	}
}
