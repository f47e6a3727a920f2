package com.baidu.platformsdk.pay.channel.paymode;

/**
 * Receives the amount the user picked or typed.
 */
public interface AmountListener {

    /**
     * 选中某面额
     * 
     * @param amount 面额的value，单位0.01元
     */
    void onAmountSelected(long amount);

}
