/*
 * Runs a task's lifecycle callbacks on the main thread: postStart and postPause queue onStart and
 * onPause on a main-looper Handler, and any exception they throw is printed, not rethrown. Each
 * callback receives the application context stored at construction.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseTask implements Cancellable {
	Context appContext;

	protected abstract void onStart(Context context);

	protected void onPause(Context context) {}

	protected abstract void onFinish(Context context, int code, String data);

	protected abstract void onStop(Context context);
	
	Handler handler = new Handler(Looper.getMainLooper());
	
	public BaseTask(Context context) {
		// Keeping the application context instead of the given one means queued callbacks never
		// hold on to an Activity.
		this.appContext = context.getApplicationContext();
	}
	
	final void postStart() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					onStart(appContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	final void postPause() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					onPause(appContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
