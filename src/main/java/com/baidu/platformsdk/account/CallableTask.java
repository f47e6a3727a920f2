/*
 * Runs a Callable on RequestExecutor's cached executor and reports the outcome to an optional
 * ICallback on that executor's thread. A non-null result is reported as code 0 with "ok". A null
 * result is reported as Integer.MIN_VALUE with a null result, and a thrown exception the same way
 * but carrying the exception message.
 */
package com.baidu.platformsdk.account;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.config.RequestExecutor;

import java.util.concurrent.Callable;

public final class CallableTask<T> {
	Callable<T> callable;
	ICallback<T> callback;

	public CallableTask(Callable<T> callable, ICallback<T> callback) {
		this.callable = callable;
		this.callback = callback;
	}

	public final void execute() {
		RequestExecutor.getCachedExecutor().submit(new Runnable() {
            @Override
            public final void run() {
                try {
                    T t = callable.call();
                    // With no callback the callable still runs, and its result is dropped.
                    if (callback == null) {
                        return;
                    }
                    if (t == null) {
                        callback.onCallback(Integer.MIN_VALUE, null, null);
                    } else {
                        callback.onCallback(0, "ok", t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCallback(Integer.MIN_VALUE, e.getMessage(), null);
                    }
                }
            }
        });
	}
}
