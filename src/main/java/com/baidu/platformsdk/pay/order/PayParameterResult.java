/*
 * Holds a cash order serial and the payment parameter text returned with it.
 */
package com.baidu.platformsdk.pay.order;

public final class PayParameterResult {

    public String serial;
    public String parameter;
}
