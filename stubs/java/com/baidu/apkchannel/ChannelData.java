package com.baidu.apkchannel;

import java.util.Map;

/**
 * Stands in for the vendor's APK channel library (no registry serves one): the channel an APK
 * carries and all the values written with it (the channel too, under "channel").
 */
public final class ChannelData {
    public String channel;
    public Map<String, String> values;
}
