/*
 * Holds a single eagerly created instance, reachable only through getInstance; it keeps no state.
 */
package com.baidu.platform;

/**
 * 容器页回调的管理者（单例）
 */
public final class CallbackManager {

	private static final CallbackManager instance = new CallbackManager();

	private CallbackManager() {
	}

	public static CallbackManager getInstance() {
		return instance;
	}
}
