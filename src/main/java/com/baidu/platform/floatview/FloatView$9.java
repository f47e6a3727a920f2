package com.baidu.platform.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FloatView$9 extends AnimatorListenerAdapter {
	final FloatView floatView;

	FloatView$9(final FloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public void onAnimationEnd(final Animator animator) {
		super.onAnimationEnd(animator);
		FloatView.access$10000(this.floatView);
	}
}
