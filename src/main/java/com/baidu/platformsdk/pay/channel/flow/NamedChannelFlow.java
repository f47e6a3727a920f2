package com.baidu.platformsdk.pay.channel.flow;

import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.utils.Logger;

/**
 * A flow bound to one channel, looked up by title among the group's options.
 */
public abstract class NamedChannelFlow extends PayFlow {

    private String channelName;
    
    public NamedChannelFlow(String name) {
        this.channelName = name;
    }
    
    @Override
    protected boolean checkChannelReady() {
        // On a match the item becomes selectedChannel, so later calls that read its queryTime and
        // detail have a value.
        PayChannelItem<?> item = findChannel(channelName);
        if (item == null) {
            return false;
        }
        else {
            this.selectedChannel = item;
            Logger.info();
            return true;
        }
    }
}
