/*
 * Continues the Kubi flow once an amount is confirmed. It updates the order amounts and, for the
 * Kubi channel, submits the payment at once with no password step. The result goes to
 * KubiPayCallback, and a request handed off to PayHelper also enqueues a performance tag marked
 * successful.
 */
package com.baidu.platformsdk.pay.channel.balance;

import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.utils.Logger;

final class KubiBalanceListener implements BalanceListener {

    final KubiPay pay;

    KubiBalanceListener(KubiPay outer) {
        pay = outer;
    }

    @Override
    public final void onBalance(long amount) {
        Logger.trace();
        // A bean-priced order pays its full total. Otherwise both amounts take the confirmed
        // amount. The statistics event is reported only in that case.
        if (pay.payInfo.isBeanPay) {
            pay.payInfo.channelPayCent = pay.payInfo.totalPriceCent;
        } else {
            PerformanceTagManager.enqueue(pay.controller.getAppContext(), PerformanceTag.create(37));
            pay.payInfo.totalPriceCent = amount;
            pay.payInfo.channelPayCent = amount;
        }
        // Other channels stop here, after the amounts have been updated.
        if (!"Kubi".equals(pay.selectedChannel.title)) {
            return;
        }

        pay.controller.showLoadingTips();
        PayTextStyler.logPayInfo(pay.getClass(), pay.payInfo);

        KubiPayCallback callback = new KubiPayCallback(pay);
        // A false return ends the attempt with a request-failure toast and skips the success tag
        // below.
        if (!PayHelper.payWithKubi(pay.context.activity, pay.selectedChannel, pay.payInfo,
                pay.payOptions, pay.payCallbacks, callback)) {
            pay.controller.hideLoading();
			PayTextStyler.showStringToast(pay.controller.getAppContext(), "bdp_paycenter_tips_request_fali");
            return;
        }

		// Reached only after PayHelper accepted the request; the final outcome is still reported
		// by KubiPayCallback.
		PerformanceTagManager.enqueue(pay.controller.getAppContext(),
				PerformanceTag.create(223).setSuccess(true));
    }
}
