/*
 * Receives the submitted card channel, the amount in cents, the card number and the password.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import com.baidu.platformsdk.pay.channel.PayChannelItem;

public interface CardPayCallback {

    void onCardPayResult(PayChannelItem<GameCardConfig> pci, long amount, String cardNo, String cardPwd);
}
