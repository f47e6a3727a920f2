/*
 * Runs one Alipay top-up inside the channel-list flow. runPayment fixes the channel and amount,
 * then requestOrder gets the order parameters through PayHelper.startPay and passes them to
 * AlipayChannel.startPay. payModel serves as both the amount page and the loading indicator.
 * orderResult carries the order serial into the final startPaymentWithType call that reports the
 * outcome.
 */
package com.baidu.platformsdk.pay.channel.ali;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.pay.channel.flow.ChannelListFlow;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.channel.paymode.PayCallback;
import com.baidu.platformsdk.pay.channel.paymode.PayModel;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.PayParameterResult;
import com.baidu.platformsdk.pay.result.PayResultStatus;

/**
 * 支付宝充值 (AliKuai / AliFast 两个渠道项都归到 "AliPay")。
 * 先选金额 (百度豆支付时金额已定), 再向服务器取支付参数 (PayHelper.startPay), 交给 AlipayChannel
 * 调起支付宝, 结果经 startPaymentWithType 查询并返回; AliFast 记为类型 1, AliKuai 为 0。
 */
public final class AliPayFlow extends ChannelListFlow {

    /**
     * Created fresh on each runPayment, and requestOrder relies on it being set.
     */
    PayModel payModel;
    /**
     * Set only on a successful order response and never cleared, so it can still hold an earlier
     * order.
     */
    PayParameterResult orderResult;

    @Override
    protected void runPayment() {
        // 渠道组里的第一项即本次使用的支付宝渠道
        selectedChannel = channelGroup.options.get(0);
        payModel = new PayModel(context);
        // A bean payment already has a fixed amount, so the amount page is skipped and the order
        // is requested directly.
        if (payInfo.isBeanPay) {
            applyAmount();
            requestOrder();
            return;
        }
        payModel.listener = new AmountListener() {
            @Override
            public void onAmountSelected(long amount) {
                // Both totals get the chosen amount in cents, so the whole price goes through this
                // channel.
                payInfo.totalPriceCent = amount;
                payInfo.channelPayCent = amount;
                requestOrder();
            }
        };
        // The amount page appears only through context.replace below, after the listener and data
        // are in place.
        payModel.setAmounts(selectedChannel.amounts, selectedChannel.startTime,
                selectedChannel.expireTime);
        payModel.payInfo = payInfo;
        payModel.remark = channelGroup.remark;
        context.replace(payModel, null);
    }

    final int getPayType() {
        // Uses an exact, case-sensitive match on the title, so any other title, including null,
        // gives 0.
        return "AliFast".equals(selectedChannel.title) ? 1 : 0;
    }

    void requestOrder() {
        payModel.showLoadingTips();
        PayTextStyler.logPayInfo(getClass(), payInfo);
        // startPay returns false when no request was started. The branch below then clears the
        // loading tip and shows a toast.
        boolean requesting = PayHelper.startPay(payModel.getAppContext(), selectedChannel,
                payLimits, payOptions, payCallbacks, payInfo, new ICallback() {
                    @Override
                    public void onCallback(int status, String msg, Object data) {
                        PayParameterResult result = (PayParameterResult) data;
                        payModel.hideLoading();
                        // Only status 0 with a non-null result launches AlipayChannel. Status 0
                        // without data falls through to the checks below.
                        if (status == 0 && result != null) {
                            orderResult = result;
                            AlipayChannel.startPay(context.activity, orderResult.parameter,
                                    new PayCallback<String>() {
                                        @Override
                                        protected void onTextResult(String text) {
                                            payModel.showLoading(text);
                                        }

                                        @Override
                                        protected void onEvent() {
                                            payModel.hideLoading();
                                        }

                                        @Override
                                        protected void onResult(PayResultStatus resultStatus, String message) {
                                            // The serial comes from orderResult, which was set
                                            // just above, so the result query matches this order.
                                            startPaymentWithType(resultStatus, message,
                                                    orderResult.serial, getPayType());
                                        }
                                    });
                            return;
                        }
                        // Codes that PayResultCodes counts as success, but that arrive without a
                        // usable order, end the flow as a failure. The serial then comes from an
                        // earlier order, or is empty when there is none.
                        if (PayResultCodes.isSuccessCode(status)) {
                            startPaymentWithType(PayResultStatus.fail, msg,
                                    orderResult == null ? "" : orderResult.serial, getPayType());
                        } else {
                            // All other codes only show a network-error toast; no result is
                            // reported.
                            PayTextStyler.showStringToast(payModel.getAppContext(),
                                    "bdp_paycenter_tip_payment_network_error");
                        }
                    }
                });
        if (!requesting) {
            payModel.hideLoading();
            PayTextStyler.showStringToast(payModel.getAppContext(),
                    "bdp_paycenter_tips_request_fali");
        }
    }
}
