/*
 * Adapter that casts the untyped result to CashPayInfo and delivers code, message and data again
 * through a main-thread wrapper of the held callback.
 */
package com.baidu.platformsdk.account;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.pay.order.CashPayInfo;

public final class PayResultCallback implements ICallback<Object> {

	final ICallback callback;
	
	public PayResultCallback(ICallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onCallback(int code, String msg, Object data) {
		CashPayInfo info = (CashPayInfo) data;
		MainThreadCallback.wrap(callback).onCallback(code, msg, info);
	}

}
