/*
 * Pairs a selection flag with a PriceInfo amount.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.model.PriceInfo;

public final class CashPayInfo {
    public boolean isSelected;
    public PriceInfo amountInfo;
}
