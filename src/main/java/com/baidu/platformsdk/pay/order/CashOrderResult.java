/*
 * Holds the cash order serial and parsed amount from an account payment.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.model.PriceInfo;

public final class CashOrderResult {
    public String cashOrderSerial;

    PriceInfo amountInfo;

}
