/*
 * Runs a card payment: runPayment builds a CardPayChannel page, gives it a callback and the amount
 * mode, then swaps it into the context. When the user submits a channel, an amount, a card number
 * and a password, the callback records them in the shared payInfo and selectedChannel. For a
 * logged-in non-guest user it then sends a CardPayRequest and turns the reply into a result
 * through startPayment or a toast. The page and the last reply are kept in fields so the nested
 * callbacks can reach them.
 */
package com.baidu.platformsdk.pay.channel.gamecard2;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.channel.flow.ChannelListFlow;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.BankCardResult;
import com.baidu.platformsdk.pay.order.CardPayRequest;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.Logger;

/**
 * Card pay channel flow
 *
 */
public final class AmountChannel extends ChannelListFlow {
    CardPayChannel order;
    /**
     * Set only when a request returns code 0; later replies read their serial from it.
     */
    BankCardResult payResult;

    @Override
    public void runPayment() {
        order = new CardPayChannel(context);
        PerformanceTagManager.enqueue(order.getAppContext(), PerformanceTag.create(22));
        // The listener is set before the page is shown by replace at the end of runPayment.
        order.listener = new PayCallback() {
            @Override
            public void onPay(PayChannelItem<AmountInfo> payChannel, long payAmount, String cardNumber, String cardPassword) {
                new StringBuilder("payChannel name :").append(payChannel.tag)
                        .append(",money cent :").append(payAmount).append(" , cardNumber:").append(cardNumber)
                        .append(",cardPwd:").append(cardPassword);
                Logger.debug();
                PerformanceTagManager.enqueue(order.getAppContext(), PerformanceTag.create(23));
                // In bean pay the total price is left as given and only channelPayCent changes;
                // otherwise both become the card amount, e.g. payAmount 5000 sets totalPriceCent
                // and channelPayCent to 5000.
                if (!payInfo.isBeanPay) {
                    payInfo.totalPriceCent = payAmount;
                }
                // The pay channel and amount selected by the user
                selectedChannel = payChannel;
                payInfo.channelPayCent = payAmount;
                order.showLoadingTips();
                PayTextStyler.logPayInfo(AmountChannel.this.getClass(), payInfo);
                Context appContext = order.getAppContext();
                // Stays false when no request was sent, so the failure branch below hides loading
                // and shows one toast.
                boolean requestSent;
                // The card pay request is only sent for a usable login user
                CachedLoginUser loginUser = LoginSession.InstanceHolder.instance.getLoginUser();
                // A missing or guest login user stops the request before it is built, and the
                // same failure toast is shown.
                if (loginUser == null) {
                    requestSent = false;
                } else if (loginUser.guest) {
                    requestSent = false;
                } else {
                    CardPayRequest request = CardPayRequest.create(appContext, payChannel, payInfo);
                    request.cardNo = cardNumber;
                    request.cardPwd = cardPassword;
                    // Maps the flow's payCallbacks, payOptions and payLimits onto the request's
                    // actionInfo, callbackInfo and mergePayment fields, in that pairing.
                    request.actionInfo = payCallbacks;
                    request.callbackInfo = payOptions;
                    request.mergePayment = payLimits;
                    RequestExecutor.create().execute(request, MainThreadCallback.wrap(new ICallback() {
                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object result) {
                            // Loading is hidden first on every reply; code 0 is success, a
                            // non-zero code accepted by isSuccessCode is reported as fail, and any
                            // other code only shows a network error toast without ending the flow.
                            BankCardResult bankCardResult = (BankCardResult) result;
                            order.hideLoadingOnUi();
                            if (resultCode == 0) {
                                AmountChannel.this.payResult = bankCardResult;
                                String serial = AmountChannel.this.payResult == null ? "" : AmountChannel.this.payResult.serial;
                                startPayment(PayResultStatus.success, resultDesc, serial);
                            } else if (PayResultCodes.isSuccessCode(resultCode)) {
                                // payResult is not updated on this branch, so the serial is the
                                // one from an earlier code 0 reply, or empty if there was none.
                                String serial = AmountChannel.this.payResult == null ? "" : AmountChannel.this.payResult.serial;
                                startPayment(PayResultStatus.fail, resultDesc, serial);
                            } else {
                                PayTextStyler.showStringToast(order.getAppContext(), "bdp_paycenter_tip_payment_network_error");
                            }
                        }
                    }));
                    requestSent = true;
                }
                if (!requestSent) {
                    order.hideLoadingOnUi();
                    PayTextStyler.showStringToast(order.getAppContext(), "bdp_paycenter_tips_request_fali");
                }
            }
        };
        // Bean pay hands the page the flow's fixed amount through consumeMode and payAmount; any
        // other mode passes 0.
        order.consumeMode = payInfo.isBeanPay;
        if (payInfo.isBeanPay) {
            order.payAmount = amount;
        } else {
            order.payAmount = 0;
        }
        // init receives the channel group and payInfo before replace shows the page.
        order.init(channelGroup, payInfo);
        context.replace(order, null);
    }
}
