/*
 * Cancel hook that TaskRunner implements and AccountApi hands back so callers can stop a running
 * task.
 */
package com.baidu.platformsdk.account;

/**
 * 业务层cancel接口定义
 */
public interface Cancellable {
	void cancel();
}
