/*
 * Holds the payment status code, the parameter result and optional jump info.
 */
package com.baidu.platformsdk.pay.order;

public final class PayStatusResult {

    public int status;
    public PayParameterResult parameterResult;

    String jumpInfo;
}
