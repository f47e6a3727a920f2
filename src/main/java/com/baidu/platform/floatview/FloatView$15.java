package com.baidu.platform.floatview;

import com.baidu.gamesdk.bridge.AccountHelper;
import com.baidu.platformsdk.ICallback;

final class FloatView$15 implements ICallback {
	final FloatView floatView;

	FloatView$15(final FloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public void onCallback(final int resultCode, final String resultDesc, final Object extra) {
		if (resultCode == 0) {
			AccountHelper.update(this.floatView.context);
			this.floatView.refresh();
		}
	}
}
