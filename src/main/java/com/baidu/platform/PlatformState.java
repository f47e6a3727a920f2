/*
 * Holds a mutable status that starts as OFFLINE and is changed by other code.
 */
package com.baidu.platform;

/**
 * 平台状态：初始化完成后为ONLINE
 */
public final class PlatformState {

	public Status status = Status.OFFLINE;

	public enum Status {
		OFFLINE,
		ONLINE
	}
}
