/*
 * Carries the cash order serial returned after a card payment request.
 */
package com.baidu.platformsdk.pay.order;

public final class BankCardResult {

    public String serial;
}
