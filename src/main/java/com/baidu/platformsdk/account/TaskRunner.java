/*
 * Starts a BaseTask, first setting up a protocol session when ProtocolContext has none. In that
 * case a runnable on the shared executor sends an init request, retrying redirected failures, then
 * a guest login. It then posts a StopRunnable to the task's handler and calls postStart; a failed
 * init or guest response instead posts a FinishRunnable with its code and message. When a session
 * already exists, start calls postPause and postStart directly on the caller's thread. Cancelling
 * sets a flag, which the background run checks after each request, and marks the executor
 * currently in use.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.InitRequest;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login2.GuestLoginRequest;

public final class TaskRunner implements Cancellable {

	BaseTask owner;
	private RequestExecutor executor;
	private boolean cancelled = false;
	Context context;

	public TaskRunner(Context context, BaseTask task) {
		this.context = context;
		this.owner = task;
	}

	/**
	 * Synchronized with newExecutor so the executor seen here is the one in use; an executor
	 * created after this call is not marked, which is why isCancelled is checked after each
	 * request.
	 */
	@Override
	public final synchronized void cancel() {
		cancelled = true;
		if (executor != null) executor.cancelled = true;
		if (owner != null) owner.cancel();
	}

    /**
     * 内部使用，用于检测请求链是否需要停止
     */
	final synchronized boolean isCancelled() {
		return cancelled;
	}

	public final void start() {
		if (ProtocolContext.getInstance().hasNoSession()) {
            RequestExecutor.getSharedExecutor().submit(new Runnable() {
				@Override
				public final void run() {
					if (isCancelled()) return;
					// Checked again because a session may have been created between the check in
					// start and this runnable running.
					if (ProtocolContext.getInstance().hasNoSession()) {
                        boolean initialized = false;
                        if (!TextUtils.isEmpty(ProtocolContext.getInstance().appKey)) {
                            boolean redirectEnabled = false;
                            int redirectRetry = 0;
                            while (true) {
                                RequestExecutor executor = newExecutor();
                                InitRequest init = InitRequest.create(context, redirectEnabled);
                                executor.doRequest(init, null);

                                // Checked before any result is read, so a cancelled run posts
                                // nothing; initialized stays false and the runnable returns.
                                if (isCancelled()) {
                                    break;
                                }
                                // The redirect flag from one init response is passed into the next
                                // InitRequest.
                                redirectEnabled = init.sysRedirectEnabled;

                                int resultCode = init.mResultCode;
                                if (resultCode == 0) {
                                    initialized = true;
                                    break;
                                }
                                // redirected failures are retried up to three times
                                if (!init.redirected || ++redirectRetry > 3) {
                                    reportFailure(resultCode, init.mResultDesc);
                                    break;
                                }
                            }
                        }
						if (!initialized) {
							return;
						}

						RequestExecutor executor = newExecutor();
						ProtocolRequest guest = GuestLoginRequest.create(context);
                        executor.doRequest(guest, null);

						if (isCancelled()) {
							return;
						}
						int guestResultCode = guest.mResultCode;
						if (guestResultCode != 0) {
							reportFailure(guestResultCode, guest.mResultDesc);
							return;
						}

						// Posted to the task's handler only after a successful guest login.
						BaseTask task = owner;
						task.handler.post(new StopRunnable(task));
					}
					// Reached after a successful guest login, or when another run had already
					// created the session.
					owner.postStart();
				}
			});
			// The background runnable handles the start itself, so the synchronous postPause and
			// postStart below must not also run.
			return;
		}
		owner.postPause();
		owner.postStart();
	}

	/**
	 * Each request gets a fresh executor, which is recorded so cancel can mark the one in flight.
	 */
	final synchronized RequestExecutor newExecutor() {
		executor = RequestExecutor.create();
		return executor;
	}

	/**
	 * Failures go to the task's handler as a FinishRunnable carrying the response code and
	 * description.
	 */
	final void reportFailure(int code, String msg) {
		BaseTask task = owner;
		task.handler.post(new FinishRunnable(task, code, msg));
	}

}
