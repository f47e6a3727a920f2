/*
 * Ends the Bean91 payment request. Code 0 reports success, other codes accepted by isSuccessCode
 * report failure, and any remaining code only shows a network-error toast without reporting a
 * result.
 */
package com.baidu.platformsdk.pay.channel.balance;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.CashOrderResult;
import com.baidu.platformsdk.pay.result.PayResultStatus;

final class Bean91PayCallback implements ICallback {

    final Bean91Pay outer;

    Bean91PayCallback(Bean91Pay pay) {
        outer = pay;
    }

    @Override
    public final void onCallback(int resultCode, String message, Object data) {
        outer.controller.hideLoading();
        // Cast before the code check, so data must be a CashOrderResult or null.
        CashOrderResult result = (CashOrderResult)data;
        if (resultCode == 0) {
            outer.payResult = result;
            // A null result yields an empty serial instead of a dereference.
            outer.startPayment(PayResultStatus.success, message,
                    outer.payResult == null ? "" : outer.payResult.cashOrderSerial);
        } else if (PayResultCodes.isSuccessCode(resultCode)) {
            outer.startPayment(PayResultStatus.fail, message,
                    outer.payResult == null ? "" : outer.payResult.cashOrderSerial);
        } else {
            PayTextStyler.showStringToast(outer.controller.getAppContext(), "bdp_paycenter_tip_payment_network_error");
        }
    }
}
