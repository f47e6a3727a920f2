package com.baidu.platformsdk.pay.marquee;

import com.baidu.platformsdk.pay.marquee.activity.ActivityLoader;

/**
 * Holds the loader for pay channel activity state.
 */
public final class ChannelSettings {

	public ActivityLoader channelState = new ActivityLoader();

}
