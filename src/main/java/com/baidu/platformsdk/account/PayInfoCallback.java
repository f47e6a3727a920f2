/*
 * Adapter that casts the untyped result to PriceInfo and delivers code, message and data again
 * through a main-thread wrapper of the held callback.
 */
package com.baidu.platformsdk.account;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.pay.model.PriceInfo;

public final class PayInfoCallback implements ICallback<Object> {

	final ICallback callback;
	
	public PayInfoCallback(ICallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onCallback(int code, String msg, Object data) {
		PriceInfo info = (PriceInfo) data;
		MainThreadCallback.wrap(callback).onCallback(code, msg, info);
	}

}
