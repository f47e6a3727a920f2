/*
 * A payment channel identified by its code, with typed option items.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

public final class PayChannel {
    public int type = 0;

    public List<PayChannelItem<?>> options;
    public String code;
    public String name;
    public String remark;

}
