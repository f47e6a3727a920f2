package com.baidu.platformsdk.pay.channel.gamecard2;

import java.util.ArrayList;
import java.util.List;

public final class AmountInfo {
    public String channelName;
    /**
     * Amounts in cents; cardNumberLengths and passwordLengths start with room for one entry.
     */
    public List<Long> amountCents = new ArrayList<Long>();
    public List<Integer> cardNumberLengths = new ArrayList<Integer>(1);
    public List<Integer> passwordLengths = new ArrayList<Integer>(1);
}
