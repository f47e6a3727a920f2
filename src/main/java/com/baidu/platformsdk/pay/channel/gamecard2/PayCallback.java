/*
 * Receives the chosen card type, face value, card number and password for payment.
 */
package com.baidu.platformsdk.pay.channel.gamecard2;

import com.baidu.platformsdk.pay.channel.PayChannelItem;

public interface PayCallback {
	void onPay(PayChannelItem<AmountInfo> item, long amount, String cardNumber, String cardPass);
}
