/*
 * A Handler that keeps re-posting a what-0 message every delayMillis and passes a rising tick
 * number to onTick. It holds its target only weakly, so queued messages do not keep the target
 * alive. stop removes pending messages and calls onFinish if the target still exists.
 */
package com.baidu.platformsdk.a.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Calls onTick about once a second while running and while the referent is still alive.
 */
public abstract class WeakTimerHandler<T> extends Handler {

	private long delayMillis = 1000;
	public boolean running;
	protected WeakReference<T> reference;
	/**
	 * Never changed in this class, so every start counts from 0.
	 */
	private int tickCount = 0;

	public WeakTimerHandler(T t) {
		reference = new WeakReference<T>(t);
	}

	public final void start() {
		T t = reference.get();
		if (t == null) {
			return;
		}
		running = true;
		Message msg = obtainMessage();
		msg.what = 0;
		msg.arg1 = tickCount;
		sendMessageDelayed(msg, delayMillis);
	}

	@Override
	public void handleMessage(Message msg) {
		T t = reference.get();
		// If the target has been collected, the chain ends here without onFinish.
		if (t == null) {
			return;
		}
		if (!running) {
			return;
		}
		onTick(t, msg.arg1);

		msg.arg1++;
		// A fresh Message is sent because the looper still holds the one being handled; copyFrom
		// carries over what and the incremented arg1.
		Message same = obtainMessage();
		same.copyFrom(msg);
		sendMessageDelayed(same, delayMillis);
	}

	public final void stop() {
		running = false;

		removeMessages(0);
		T t = reference.get();
		if (t == null) {
			return;
		}
		onFinish(t);
	}

    /**
     * @param tick 迭代的周期，从0开始
     */
	protected abstract void onTick(T t, int tick);
	protected abstract void onFinish(T t);

}
