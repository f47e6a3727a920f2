/*
 * Defers an action until dispatch, which runs it on the calling thread; a null action does
 * nothing.
 */
package com.baidu.platform;

/**
 * 交给ResultCallback的结果，dispatch时执行
 */
public final class CallbackResult {

	private final Runnable action;

	public CallbackResult(Runnable action) {
		this.action = action;
	}

	public void dispatch() {
		if (action != null) {
			action.run();
		}
	}
}
