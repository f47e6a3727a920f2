/*
 * Holds a finish code and message and, when run, passes them to the task's onFinish with its
 * application context, printing any exception instead of throwing it.
 */
package com.baidu.platformsdk.account;

final class FinishRunnable implements Runnable {

	final BaseTask task;
	final int code;
	final String message;

	
	FinishRunnable(BaseTask task, int code, String message) {
		this.task = task;
		this.code = code;
		this.message = message;
	}
	
	@Override
	public void run() {
		try {
			task.onFinish(task.appContext, code, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
