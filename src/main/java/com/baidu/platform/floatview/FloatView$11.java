package com.baidu.platform.floatview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platform.statistics.Statistics;
import com.baidu.platform.util.Constants;
import com.baidu.platform.util.ToastUtil;

final class FloatView$11 implements View.OnClickListener {
	final FloatView floatView;

	FloatView$11(final FloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public void onClick(final View view) {
		this.floatView.handler.removeCallbacks(this.floatView.bigBubbleTimeout);
		if ("2".equals(this.floatView.extraTitle)) {
			FloatView.access$1800(this.floatView, this.floatView.extraContent);
		} else if ("3".equals(this.floatView.extraTitle) && !TextUtils.isEmpty(this.floatView.extraUrl)) {
			launch: {
				try {
					if (this.floatView.context.getPackageManager().getPackageInfo(this.floatView.extraUrl, 0) != null) {
						final Intent launchIntent = this.floatView.context.getPackageManager()
								.getLaunchIntentForPackage(this.floatView.extraUrl);
						if (null != this.floatView.context && launchIntent != null) {
							this.floatView.context.startActivity(launchIntent);
							break launch;
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				if (Constants.ready) {
					ToastUtil.showLong(this.floatView.context, "已添加到下载管理器");
				}
			}
		}

		FloatView.access$1900(this.floatView);
		Statistics.getInstance();
		Statistics.getInstance();
		Statistics.sendStatistic(this.floatView.context, "cp_bigbubble_click");
	}
}
