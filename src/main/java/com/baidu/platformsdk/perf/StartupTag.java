/*
 * Adds a startup variant of the performance tag that the uploader filters by a feature flag.
 * `markState` records boot-relative time and an outcome in `extend`.
 */
package com.baidu.platformsdk.perf;

import android.os.SystemClock;

import com.baidu.platformsdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class StartupTag extends PerformanceTag {
	private StartupTag(int id) {
		super(id);
	}

	public static StartupTag create(int id) {
		return new StartupTag(id);
	}

	/**
	 * Replaces `extend` outright, dropping any status fields set earlier. devicestart is
	 * `elapsedRealtime` at this call as a string, and state is "1" or "0".
	 */
	public final PerformanceTag markState(boolean success) {
		long bootTime = SystemClock.elapsedRealtime();
		try {
			JSONObject extend = new JSONObject();
			extend.put("devicestart", String.valueOf(bootTime));
			extend.put("state", success ? "1" : "0");
			this.extend = extend;
		} catch (JSONException e) {
			Logger.log("BaiduPlatformSDK",
					new StringBuilder("build performance tag fail: ")
								.append(bootTime).append(",")
								.append(success).toString());
		}
		return this;
	}
}
