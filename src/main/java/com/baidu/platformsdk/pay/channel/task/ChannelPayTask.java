/*
 * Runs one payment attempt for the cashier page. It takes the first option of the channel group
 * and stops with a toast when no user is logged in. Otherwise it builds a voucher request from the
 * selected channel and payInfo and sends it through RequestExecutor. The callback is wrapped by
 * MainThreadCallback. It hides the loading tips shown before the send, then passes a success or
 * fail status to startPayment, or shows a network error toast.
 */
package com.baidu.platformsdk.pay.channel.task;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.channel.flow.ChannelListFlow;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.AccountPayRequest;
import com.baidu.platformsdk.pay.order.CashOrderResult;
import com.baidu.platformsdk.pay.order.PayRequest;
import com.baidu.platformsdk.pay.result.PayResultStatus;

/**
 * Pays what is left after the voucher from the account balance (act 350) when voucher and
 * balance cover the whole order; the selected channel only names the pay type.
 */
public final class ChannelPayTask extends ChannelListFlow {

    /**
     * Cashier page that supplies the app context and the loading tips; only the constructor sets
     * it.
     */
    CashierPage payCenter;
    /**
     * Result of the last status 0 reply; it is null until such a reply arrives and can be null
     * even then.
     */
    CashOrderResult payResult;

    public ChannelPayTask(CashierPage manager) {
        payCenter = manager;
    }

    @Override
    protected void runPayment() {
        // the group's first item names the pay type, as in AliPayFlow
        selectedChannel = channelGroup.options.get(0);
        // This check runs after the channel is chosen, so a missing user leaves selectedChannel
        // set but sends nothing and shows no loading tips.
        if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
            PayTextStyler.showStringToast(payCenter.getAppContext(), "bdp_paycenter_tips_request_fali");
            return;
        }
        payCenter.showLoadingTips();
        PayTextStyler.logPayInfo(getClass(), payInfo);
        PayRequest<?> request = AccountPayRequest.createVoucherRequest(payCenter.getAppContext(),
                selectedChannel, payInfo);
        // The flow's callback and option data ride on the request, so both must be set before
        // execute is called.
        request.actionInfo = payCallbacks;
        request.callbackInfo = payOptions;
        RequestExecutor.create().execute(request, MainThreadCallback.wrap(new ICallback() {
            @Override
            public void onCallback(int status, String msg, Object data) {
                payCenter.hideLoading();
                // Status 0 is success. Other codes accepted by PayResultCodes.isSuccessCode count
                // as a server answer and report a failed payment. Any other code is treated as a
                // network error and only shows a toast.
                if (status == 0) {
                    payResult = (CashOrderResult) data;
                    // A null result passes an empty serial instead of failing.
                    startPayment(PayResultStatus.success, msg,
                            payResult == null ? "" : payResult.cashOrderSerial);
                } else if (PayResultCodes.isSuccessCode(status)) {
                    startPayment(PayResultStatus.fail, msg, "");
                } else {
                    PayTextStyler.showStringToast(payCenter.getAppContext(),
                            "bdp_paycenter_tip_payment_network_error");
                }
            }
        }));
    }
}
