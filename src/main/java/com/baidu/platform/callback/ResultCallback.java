/*
 * Single-method callback through which a CallbackResult is handed back to the implementer.
 */
package com.baidu.platform.callback;

import com.baidu.platform.CallbackResult;

public interface ResultCallback {
	
	public void onResult(CallbackResult result);

}
