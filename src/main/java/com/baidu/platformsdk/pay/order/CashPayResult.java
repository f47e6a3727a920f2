/*
 * Holds the cash order serial and jump URL from a successful cash payment.
 */
package com.baidu.platformsdk.pay.order;

public final class CashPayResult {

    public String serial;
    public String jumpUrl;
}
