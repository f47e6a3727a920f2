/*
 * Runs a task's onStop with its application context, printing any exception instead of throwing.
 */
package com.baidu.platformsdk.account;

final class StopRunnable implements Runnable {

	final BaseTask task;

	StopRunnable(BaseTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		try {
			task.onStop(task.appContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
