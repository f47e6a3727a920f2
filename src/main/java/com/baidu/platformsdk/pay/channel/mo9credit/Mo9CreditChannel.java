/*
 * Drives a Mo9Credit payment: runPayment either pays a bean-pay order at once or shows a
 * Mo9CreditOrder page whose listener fixes the amount, and both paths meet in requestPay.
 * requestPay asks the cashier for a pay link and, for the Mo9Credit channel, opens it in a
 * WebPayView whose result flows into notifyResult. notifyResult turns the code into a
 * PayResultStatus and either shows a submit dialog or ends through startPayment. The order page
 * and the last cashier reply are kept in fields so these callbacks can reach them.
 */
package com.baidu.platformsdk.pay.channel.mo9credit;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.channel.paymode.WebPayView;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.JumpUrlResult;
import com.baidu.platformsdk.pay.result.PayResultListener;
import com.baidu.platformsdk.pay.result.PayResultPresenter;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.Logger;

import java.util.List;

/**
 * Mo9Credit支付渠道流程
 *
 */
public final class Mo9CreditChannel extends NamedChannelFlow {
    Mo9CreditOrder order;
    /**
     * Set only on a code 0 reply; serials read from it are empty while it is null.
     */
    JumpUrlResult payResult;

    public Mo9CreditChannel() {
        super("Mo9Credit");
    }

    @Override
    public void runPayment() {
        order = new Mo9CreditOrder(context);

        PerformanceTagManager.enqueue(order.getAppContext(), PerformanceTag.create(30));
        // Bean pay skips the picker: applyAmount runs first, then requestPay.
        if (payInfo.isBeanPay) {
            applyAmount();
            requestPay();
        } else {
            // 否则让用户输入金额
            order.amountListener = new AmountListener() {
                @Override
                public void onAmountSelected(long amountCent) {
                    Logger.debug();
                    PerformanceTagManager.enqueue(order.getAppContext(), PerformanceTag.create(31));
                    // The picked amount becomes both totalPriceCent and channelPayCent, e.g. 5000
                    // cents for both.
                    payInfo.totalPriceCent = amountCent;
                    payInfo.channelPayCent = amountCent;
                    requestPay();
                }
            };
            order.payInfo = payInfo;
            List<Long> amounts = selectedChannel.amounts;
            // The lower and upper bounds come from the channel's startTime and expireTime fields;
            // the upper one passes through MoneyUtils.limitAmount before the page shows it.
            long minCent = selectedChannel.startTime;
            long maxCent = selectedChannel.expireTime;
            order.amountCents = amounts;
            order.amountLabels = MoneyUtils.formatMoneyList(amounts);
            order.minCents = minCent;
            order.maxCents = MoneyUtils.limitAmount(maxCent);
            context.replace(order, null);
        }
    }

    void requestPay() {
        order.showLoadingTips();
        PayTextStyler.logPayInfo(getClass(), payInfo);
        // A false return means no request went out, so loading is hidden and a failure toast is
        // shown here; on a true return the callback handles the outcome.
        if (!PayHelper.startCashierPay(order.getAppContext(), selectedChannel, payLimits, payOptions, payCallbacks, payInfo, new ICallback() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object result) {
                JumpUrlResult jumpUrlResult = (JumpUrlResult) result;
                order.hideLoadingOnUi();
                if (resultCode == 0) {
                    Mo9CreditChannel.this.payResult = jumpUrlResult;
                    // The web page opens only when the channel title is exactly Mo9Credit; any
                    // other title ends with loading hidden and nothing shown.
                    if ("Mo9Credit".equals(selectedChannel.title)) {
                        WebPayView webPayView = new WebPayView(context);
                        webPayView.payUrl = Mo9CreditChannel.this.payResult.jumpUrl;
                        webPayView.payCallback = new PayResultListener() {
                            @Override
                            public void onResult(int code, String message) {
                                String serial = Mo9CreditChannel.this.payResult == null ? "" : Mo9CreditChannel.this.payResult.cashOrderSerial;
                                notifyResult(code, message, serial);
                            }
                        };
                        context.replace(webPayView, null);
                    }
                } else if (PayResultCodes.isSuccessCode(resultCode)) {
                    String serial = Mo9CreditChannel.this.payResult == null ? "" : Mo9CreditChannel.this.payResult.cashOrderSerial;
                    // Passing 0 makes notifyResult map this reply to fail.
                    notifyResult(0, resultDesc, serial);
                } else {
                    PayTextStyler.showStringToast(order.getAppContext(), "bdp_paycenter_tip_payment_network_error");
                }
            }
        })) {
            order.hideLoadingOnUi();
            PayTextStyler.showStringToast(order.getAppContext(), "bdp_paycenter_tips_request_fali");
        }
    }

    protected void notifyResult(int code, String desc, String cashOrderSerial) {
        PayResultStatus status;
        // 0 maps to fail, 1 to success, and 1000 or any other code to submit; e.g. 2 gives submit
        // but, not being 1000, still goes through startPayment.
        switch (code) {
            case 0:
                status = PayResultStatus.fail;
                break;
            case 1:
                status = PayResultStatus.success;
                break;
            case 1000:
                status = PayResultStatus.submit;
                break;
            default:
                status = PayResultStatus.submit;
                break;
        }

        // Only 1000 shows the submit dialog, using the channel's queryTime, and reports through
        // sendResult with selectedChannel.detail in place of the serial.
        if (code == 1000) {
            String channelId = selectedChannel.detail;
            currentRequest = new PayResultPresenter(this, context, status, payInfo, channelGroup, selectedChannel.queryTime, desc, cashOrderSerial);
            currentRequest.showSubmitDialog();
            sendResult(status, desc, channelId);
        } else {
            super.startPayment(status, desc, cashOrderSerial);
        }
    }
}
