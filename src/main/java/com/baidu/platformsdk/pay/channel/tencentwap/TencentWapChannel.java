/*
 * Runs a Tencent H5 top-up in four steps: it picks the amount, creates a cash order on the server,
 * opens the returned jump URL in a web view, and turns the reported outcome into a result screen.
 * For bean payments, runPayment uses the preset amount. Otherwise it shows a PayModel amount
 * picker, whose listener writes the chosen amount into payInfo and then calls requestOrder.
 * requestOrder stores the created order in orderResult, and the later result callbacks read the
 * order serial from it. runPayment must create payModel before requestOrder runs, because the
 * loading tips and the app context both come from it.
 */
package com.baidu.platformsdk.pay.channel.tencentwap;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.channel.paymode.PayModel;
import com.baidu.platformsdk.pay.channel.paymode.WebPayView;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.CashPayResult;
import com.baidu.platformsdk.pay.result.PayResultListener;
import com.baidu.platformsdk.pay.result.PayResultPresenter;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.Logger;

/**
 * Tencent H5充值
 */
public final class TencentWapChannel extends NamedChannelFlow {

    /**
     * Created in runPayment and reused by requestOrder for the loading tips and the app context.
     * For non-bean payments it is also the amount picker view.
     */
    PayModel payModel;
    /**
     * Set only when order creation returns status 0. Readers take the serial from it and use an
     * empty string while it is still null.
     */
    CashPayResult orderResult;

    public TencentWapChannel() {
        super("TencentWap");
    }

    @Override
    public void runPayment() {
        payModel = new PayModel(context);
        PerformanceTagManager.enqueue(payModel.getAppContext(), PerformanceTag.create(32));
        // Bean payments skip the amount picker and request the order right after applyAmount.
        if (payInfo.isBeanPay) {
            applyAmount();
            requestOrder();
            return;
        }
        payModel.listener = new AmountListener() {
            @Override
            public void onAmountSelected(long amount) {
                Logger.logStep();
                PerformanceTagManager.enqueue(payModel.getAppContext(), PerformanceTag.create(33));
                // Total and channel price both take the chosen amount in cents, so the whole
                // amount is charged through this channel.
                payInfo.totalPriceCent = amount;
                payInfo.channelPayCent = amount;
                requestOrder();
            }
        };
        payModel.setAmounts(selectedChannel.amounts, selectedChannel.startTime,
                selectedChannel.expireTime);
        payModel.payInfo = payInfo;
        payModel.remark = channelGroup.remark;
        // The picker replaces the current view, and nothing more happens until the user picks an
        // amount.
        context.replace(payModel, null);
    }

    void requestOrder() {
        payModel.showLoadingTips();
        PayTextStyler.logPayInfo(getClass(), payInfo);
        // startBankPay returns whether the request was sent. Its callback handles the server
        // reply.
        boolean requesting = PayHelper.startBankPay(payModel.getAppContext(), selectedChannel,
                payLimits, payOptions, payCallbacks, payInfo, new ICallback() {
                    @Override
                    public void onCallback(int status, String msg, Object data) {
                        CashPayResult result = (CashPayResult) data;
                        payModel.hideLoading();
                        // Status 0 means the order was created. The web page is shown only when
                        // the selected channel title is exactly TencentWap; otherwise the callback
                        // returns without opening any view.
                        if (status == 0) {
                            orderResult = result;
                            if ("TencentWap".equals(selectedChannel.title)) {
                                WebPayView payView = new WebPayView(context);
                                payView.payUrl = orderResult.jumpUrl;
                                // Whatever status the web page reports is passed to onPayResult
                                // together with the order serial.
                                payView.payCallback = new PayResultListener() {
                                    @Override
                                    public void onResult(int status, String msg) {
                                        onPayResult(status, msg, orderResult == null ? "" : orderResult.serial);
                                    }
                                };
                                context.replace(payView, null);
                            }
                            return;
                        }
                        // A non-zero status that PayResultCodes accepts is reported as status 0,
                        // which onPayResult maps to fail. Any other code only produces a network
                        // error toast.
                        if (PayResultCodes.isSuccessCode(status)) {
                            onPayResult(0, msg, orderResult == null ? "" : orderResult.serial);
                        } else {
                            PayTextStyler.showStringToast(payModel.getAppContext(),
                                    "bdp_paycenter_tip_payment_network_error");
                        }
                    }
                });
        // If startBankPay did not send the request, the loading tips are removed here and a
        // request-failed toast is shown.
        if (!requesting) {
            payModel.hideLoading();
            PayTextStyler.showStringToast(payModel.getAppContext(),
                    "bdp_paycenter_tips_request_fali");
        }
    }

    /**
     * Maps a web page status to a result: 0 gives fail, 1 gives success, 1000 gives submit, and
     * any other value keeps the submit default. Only 1000 builds a PayResultPresenter, which shows
     * a submit dialog using the channel query time, and then sends the result with the channel
     * detail. For example, status 1 skips the presenter and goes straight to startPayment with
     * success.
     */
    protected void onPayResult(int status, String msg, String orderSerial) {
        PayResultStatus payStatus = PayResultStatus.submit;
        switch (status) {
            case 0:
                payStatus = PayResultStatus.fail;
                break;
            case 1:
                payStatus = PayResultStatus.success;
                break;
            case 1000:
                payStatus = PayResultStatus.submit;
                break;
        }
        if (status == 1000) {
            currentRequest = new PayResultPresenter(this, context, payStatus,
                    payInfo, channelGroup, selectedChannel.queryTime, msg, orderSerial);
            currentRequest.showSubmitDialog();
            sendResult(payStatus, msg, selectedChannel.detail);
        } else {
            super.startPayment(payStatus, msg, orderSerial);
        }
    }
}
