/*
 * Treats a flow as ready whenever its channel group has at least one option.
 */
package com.baidu.platformsdk.pay.channel.flow;

public abstract class ChannelListFlow extends PayFlow {

    @Override
    protected final boolean checkChannelReady() {
        return channelGroup.options.size() > 0;
    }
}
