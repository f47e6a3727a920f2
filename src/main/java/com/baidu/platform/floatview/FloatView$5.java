package com.baidu.platform.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FloatView$5 extends AnimatorListenerAdapter {
	final FloatView floatView;

	final long delay;

	FloatView$5(final FloatView floatView, final long delay) {
		this.floatView = floatView;
		this.delay = delay;
	}

	@Override
	public void onAnimationEnd(final Animator animator) {
		super.onAnimationEnd(animator);
		if (this.floatView.isVisible() && !this.floatView.touching) {
			final FloatView.EdgeSlideRunnable slideTask = this.floatView.new EdgeSlideRunnable();
			this.floatView.pendingTasks.add(slideTask);
			this.floatView.handler.postDelayed(slideTask, this.delay);
		}

	}
}
