package com.baidu.platformsdk.pay.channel.gamecard2;

import java.util.ArrayList;
import java.util.List;

public final class AmountInfo {
    public String channelName;
    /**
     * Amounts in cents; rates and bonuses start with room for one entry.
     */
    public List<Long> amountCents = new ArrayList<Long>();
    public List<Integer> rates = new ArrayList<Integer>(1);
    public List<Integer> bonuses = new ArrayList<Integer>(1);
}
