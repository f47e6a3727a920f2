/*
 * Starts the Kubi balance payment. runPayment builds a fresh controller, shows a loading tip and
 * queries the balance for the order total, with the result handled by KubiQueryCallback.
 * KubiQueryCallback, KubiBalanceListener and KubiPayCallback read and write the package-private
 * fields here.
 */
package com.baidu.platformsdk.pay.channel.balance;

import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.model.PriceInfo;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.CashOrderResult;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class KubiPay extends NamedChannelFlow {

    /**
     * Set by KubiPayCallback on success; its serial goes out with the reported result.
     */
    CashOrderResult payResult;
    /**
     * Replaced on every runPayment; all Kubi helpers use it for loading states, tips and the app
     * context.
     */
    BalancePayChannel controller;
    /**
     * Balance from the last successful query, checked against the order total and handed to the
     * controller.
     */
    PriceInfo balanceInfo;

    public KubiPay() {
        super("Kubi");
    }

    @Override
    public final void runPayment() {
        controller = new BalancePayChannel(context);

        PerformanceTagManager.enqueue(controller.getAppContext(), PerformanceTag.create(36));

        KubiQueryCallback callback = new KubiQueryCallback(this);
        controller.showLoading(ResourceUtils.getStringResource(
                controller.getAppContext(), "bdp_paycenter_tips_query_balance"));

        // A false return ends the flow: loading is hidden and a request-failure toast appears.
        if (!PayHelper.queryKubiBalance(controller.getAppContext(), callback, payInfo.totalPriceCent)) {
            controller.hideLoading();
			PayTextStyler.showStringToast(controller.getAppContext(), "bdp_paycenter_tips_request_fali");
        }
    }
}
