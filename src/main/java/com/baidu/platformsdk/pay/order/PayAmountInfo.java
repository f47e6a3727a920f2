/*
 * Groups a description, count, amount and action list, with PayDetailMode naming the values 1 and
 * 2.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.model.ActionList;

public final class PayAmountInfo {
    
    public static final class PayDetailMode {
        public final static int SINGLE = 1;
        public final static int MULTI = 2;
        private static final int[] VALUES = { SINGLE, MULTI };
    }

    String description;

    int count;

    double amount;

    ActionList actionInfo;
    
}
