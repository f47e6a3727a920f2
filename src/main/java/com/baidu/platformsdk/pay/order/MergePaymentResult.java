/*
 * Holds the cash order serial from a successful merged payment request.
 */
package com.baidu.platformsdk.pay.order;

public final class MergePaymentResult {

    public String serial;
}
