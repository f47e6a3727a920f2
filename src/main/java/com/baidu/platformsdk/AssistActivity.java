/*
 * Passes a one-shot callback from a static slot to the next AssistActivity instance. That instance
 * lets the callback start the real target and then routes the target's result back to it. The slot
 * is static and cleared when read, so only the first instance created after setInvoker receives
 * the callback.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 透明的中转界面：由 setInvoker 登记的 ActivityCallback 启动目标界面，
 * 目标界面返回后把结果交给它，然后关闭自己。
 * 调用方先 setInvoker(new ActivityLauncher(callback, Target.class))，再 startActivity(AssistActivity)。
 */
public class AssistActivity extends Activity {

	/** 等待下一个 AssistActivity 取走的调用者；后一个流程会覆盖前一个。 */
	private static ActivityCallback pendingInvoker;

	private ActivityCallback invoker;

	public static void setInvoker(ActivityCallback callback) {
		pendingInvoker = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		invoker = pendingInvoker;
		pendingInvoker = null;
		// 重建或无人登记时没有可交付的结果，直接关闭
		if (invoker == null || savedInstanceState != null) {
			finish();
			return;
		}
		invoker.onActivityReady(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 目标界面未带结果返回时 ActivityLauncher 不回调，同样关闭
		if (invoker == null || invoker.handleActivityResult(requestCode, data) || data == null) {
			// handleActivityResult runs before the null-data test, so the callback sees every
			// result. The activity closes when the callback reports it is done, when there is no
			// callback, or when no data came back.
			finish();
		}
	}
}
