package com.baidu.platform.floatview;

final class FloatView$13 implements FloatView.FinishCallback {
	final FloatView floatView;

	FloatView$13(final FloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public void onFinished() {
		FloatView.access$2200(this.floatView);
	}
}
