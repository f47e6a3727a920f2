/*
 * Ends the Kubi payment request. Code 0 reports success, other codes accepted by isSuccessCode
 * report failure, and any remaining code shows a network-error toast without reporting a result.
 * Only that last case enqueues a performance tag marked unsuccessful.
 */
package com.baidu.platformsdk.pay.channel.balance;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.CashOrderResult;
import com.baidu.platformsdk.pay.result.PayResultStatus;

final class KubiPayCallback implements ICallback {

    final KubiPay pay;

    KubiPayCallback(KubiPay outer) {
        pay = outer;
    }

    @Override
    public final void onCallback(int resultCode, String message, Object data) {
        pay.controller.hideLoading();
        // Cast before the code check, so data must be a CashOrderResult or null.
        CashOrderResult result = (CashOrderResult)data;
        if (resultCode == 0) {
            pay.payResult = result;
            // A null result gives an empty serial instead of a dereference.
            pay.startPayment(PayResultStatus.success, message,
                    pay.payResult == null ? "" : pay.payResult.cashOrderSerial);
        } else if (PayResultCodes.isSuccessCode(resultCode)) {
            pay.startPayment(PayResultStatus.fail, message,
                    pay.payResult == null ? "" : pay.payResult.cashOrderSerial);
        } else {
            PayTextStyler.showStringToast(pay.controller.getAppContext(), "bdp_paycenter_tip_payment_network_error");
			PerformanceTagManager.enqueue(pay.controller.getAppContext(), PerformanceTag.create(224).setSuccess(false));
        }
    }
}
