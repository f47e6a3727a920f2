package com.baidu.platform.floatview;

final class FloatView$12 implements Runnable {
	final FloatView floatView;

	FloatView$12(final FloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public void run() {
		if (this.floatView.closeView != null) {
			this.floatView.closeView.setVisibility(4);
		}

	}
}
