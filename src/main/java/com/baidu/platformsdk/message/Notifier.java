package com.baidu.platformsdk.message;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 以 Toast 提示一条消息，空消息不提示。
 */
public final class Notifier {

	private Notifier() {
	}

	public static void show(Context context, String message) {
		if (context == null || TextUtils.isEmpty(message)) {
			return;
		}
		Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
}
