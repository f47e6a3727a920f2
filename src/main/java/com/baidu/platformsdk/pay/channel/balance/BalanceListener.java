/*
 * Callback that receives a confirmed payment amount; the implementers here store it as cents.
 */
package com.baidu.platformsdk.pay.channel.balance;

public interface BalanceListener {

    void onBalance(long amount);
}
