/*
 * Holds one card channel's settings: a rate, the selectable amounts, and the allowed card-number
 * and password lengths.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import java.util.ArrayList;
import java.util.List;

public final class GameCardConfig {

    public String channelName;

    public double rate;

    public List<Long> amounts = new ArrayList<Long>();

    public List<Integer> cardNumberLengths = new ArrayList<Integer>(1);

    public List<Integer> passwordLengths = new ArrayList<Integer>(1);
}
