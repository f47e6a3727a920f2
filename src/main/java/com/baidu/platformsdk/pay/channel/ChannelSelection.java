/*
 * Result of channel filtering: a remembered channel, a bean channel, and the rest.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

public final class ChannelSelection {
    public PayChannel selected;
    public PayChannel bean;
    public List<PayChannel> channels;
}
