/*
 * Forwards action completion to PaymentFlow.verifyPassport, so finishing the action starts the
 * order submission.
 */
package com.baidu.platformsdk.pay.cashier;

import com.baidu.platformsdk.callback.ActionCallback;

public final class PaymentFlowActionCallback implements ActionCallback {
    final PaymentFlow flow;

    public PaymentFlowActionCallback(PaymentFlow paymentFlow) {
        this.flow = paymentFlow;
    }

    @Override
    public final void onComplete() {
        this.flow.verifyPassport();
    }
}
