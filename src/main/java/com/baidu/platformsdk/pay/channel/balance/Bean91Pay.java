/*
 * Runs the Bean91 balance payment. runPayment queries the balance, Bean91QueryCallback checks it
 * and opens the confirmation screen, and Bean91BalanceListener takes the confirmed amount. An
 * optional password check follows, then payWithBalance submits the order, with the result going to
 * Bean91PayCallback. The helpers share this object's package-private fields, so runPayment must
 * set controller before any of them runs.
 */
package com.baidu.platformsdk.pay.channel.balance;

import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.CashOrderResult;
import com.baidu.platformsdk.pay.order.CashPayInfo;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class Bean91Pay extends NamedChannelFlow {

    /**
     * Created anew on each runPayment; every helper callback uses it for loading states, dialogs
     * and the app context.
     */
    BalancePayChannel controller;
    /**
     * Balance data from the last successful query; its selected flag decides whether a password is
     * asked for.
     */
    CashPayInfo balance;
    /**
     * Set by Bean91PayCallback on success; its serial is passed on with the reported result.
     */
    CashOrderResult payResult;
    /**
     * Find-password link, filled by Bean91FindPwdCallback and opened when the user asks to reset
     * the password.
     */
    String findPwdUrl;

    public Bean91Pay() {
        super("Bean91");
    }

    @Override
    public final void runPayment() {
        controller = new BalancePayChannel(context);
        PerformanceTagManager.enqueue(controller.getAppContext(), PerformanceTag.create(38));
        Bean91QueryCallback callback = new Bean91QueryCallback(this);

        controller.showLoading(ResourceUtils.getStringResource(
                controller.getAppContext(), "bdp_paycenter_tips_query_balance"));
        // A false return is treated as a failed request: loading is hidden, a toast is shown and
        // the flow stops here.
        if (!PayHelper.queryBeanBalance(controller.getAppContext(), callback, payInfo.totalPriceCent)) {
            controller.hideLoading();
			PayTextStyler.showStringToast(controller.getAppContext(), "bdp_paycenter_tips_request_fali");
        }
    }

    /**
     * Called directly when no password is needed, or by Bean91PwdCallback after the password check
     * returns code 0.
     */
    final void payWithBalance() {
        controller.showLoadingTips();
        PayTextStyler.logPayInfo(getClass(), payInfo);

        Bean91PayCallback callback = new Bean91PayCallback(this);
        if (!PayHelper.payWithBalance(context.activity, selectedChannel, payInfo, payOptions,
                payCallbacks, callback)) {
            controller.hideLoading();
			PayTextStyler.showStringToast(controller.getAppContext(), "bdp_paycenter_tips_request_fali");
        }
    }
}
