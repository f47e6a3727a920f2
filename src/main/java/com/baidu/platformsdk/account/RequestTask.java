/*
 * Wraps one protocol request as a task: when started, it runs the request through a new
 * RequestExecutor with the caller's callback, and cancel marks that executor as cancelled. A
 * finish call passes the code and text to the callback as its message, with null data.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.config.RequestExecutor;

public final class RequestTask<T> extends BaseTask {
	private ProtocolRequest<T> request;
	private ICallback<T> callback;
	private RequestExecutor executor;
	
	
	public RequestTask(Context context, ProtocolRequest<T> request, ICallback<T> callback) {
		super(context);
		this.request = request;
		this.callback = callback;
	}

	@Override
	protected final void onFinish(Context context, int code, String data) {
		if (callback != null) {
			callback.onCallback(code, data, null);
		}
	}

	@Override
	protected final void onStop(Context context) {
	}

	@Override
	protected final void onStart(Context context) {
		executor = RequestExecutor.create();
		executor.execute(request, callback);
	}

	@Override
	public final void cancel() {
		if (executor != null) {
			// Setting the flag and dropping the reference makes a second cancel, or one before
			// onStart, do nothing.
			executor.cancelled = true;
			executor = null;
		}
	}
}
