/*
 * Pairs a type code, 0 by default, with a PriceInfo channel.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.model.PriceInfo;

public final class ChannelConfig {

    public int type = 0;
    public PriceInfo channel;
}
