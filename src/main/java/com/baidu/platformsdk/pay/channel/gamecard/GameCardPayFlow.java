/*
 * Runs a card payment. runPayment builds a GameCardChannel page and gives it only the channel
 * options whose expireTime times rate reaches a threshold, then attaches a CardPayCallback and
 * passes the page to context.replace. On submission, the callback stores the chosen channel and
 * amount in payInfo and, for a logged-in non-guest user, sends a DirectCardPayRequest. That
 * request's callback hides the loading state and maps its status code to startPayment or to a
 * toast. With no user, or a guest, it hides loading and shows a request-failure toast instead.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.app.Activity;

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
import com.baidu.platformsdk.pay.order.DirectCardPayRequest;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.Logger;

import java.util.ArrayList;

public final class GameCardPayFlow extends ChannelListFlow {

    /**
     * Recreated on every runPayment; the submission and result callbacks read this same instance.
     */
    GameCardChannel cardTask;

    /**
     * Set only when a request returns status 0, and kept for later callbacks.
     */
    protected BankCardResult payResult;

    @Override
    public final void runPayment() {
        cardTask = new GameCardChannel(context);
        // Tag 26 is queued when the page is built; tag 27 is queued on each submission.
        PerformanceTagManager.enqueue(cardTask.getAppContext(), PerformanceTag.create(26));
        // For a bean pay the threshold is the order amount; otherwise it is 0, so every item whose
        // expireTime times rate is not negative passes.
        cardTask.threshold = payInfo.isBeanPay ? amount : 0;
        cardTask.payInfo = payInfo;
        cardTask.extraItems = channelGroup.options;
        // Starts as an empty list even when the options are null, so the page never receives a
        // null items list.
        cardTask.items = new ArrayList<>();
        if (cardTask.extraItems != null) {
            cardTask.amountLists = new ArrayList<>();
            // keep only the channels whose card value covers the threshold
            for (PayChannelItem item : cardTask.extraItems) {
                // Every item's data must be a GameCardConfig, or this cast throws. Example:
                // expireTime (largest card amount) 10000 with rate 0.9 gives 9000, so it is kept for a threshold of 9000
                // but dropped at 9001.
                double rate = ((GameCardConfig) item.value).rate;
                if (item.expireTime * rate >= cardTask.threshold) {
                    cardTask.items.add(item);
                    // Adding to both lists in the same step keeps amountLists index-aligned with
                    // items.
                    cardTask.amountLists.add(cardTask.getSelectableAmounts(item));
                }
            }
        }
        cardTask.surplusMode = payInfo.isBeanPay;
        cardTask.listener = new CardPayCallback() {
            @Override
            public void onCardPayResult(PayChannelItem<GameCardConfig> pci, long amount, String cardNo, String cardPwd) {
                getClass();
                new StringBuilder("payChannel name :").append(pci.tag).append(",money cent :").append(amount)
                        .append(" , cardNumber:").append(cardNo).append(",cardPwd:").append(cardPwd);
                Logger.debug();
                PerformanceTagManager.enqueue(cardTask.getAppContext(), PerformanceTag.create(27));
                // Only a non-bean pay takes the chosen card amount as the order total; a bean pay
                // keeps its existing total.
                if (!payInfo.isBeanPay) {
                    payInfo.totalPriceCent = amount;
                }
                // Set before the request so startPayment can read this channel's queryTime and
                // detail.
                selectedChannel = pci;
                payInfo.channelPayCent = amount;
                // Loading is shown here and hidden either in the result callback or on the no-user
                // path below, so each path closes it.
                cardTask.showLoadingTips();
                PayTextStyler.logPayInfo(GameCardPayFlow.this.getClass(), payInfo);
                final Activity activity = context.activity;
                ICallback callback = new ICallback() {
                    @Override
                    public void onCallback(final int statusCode, final String msg, Object object) {
                        // The cast accepts null, so result can be null here.
                        BankCardResult result = (BankCardResult) object;
                        cardTask.hideLoading();
                        // Status 0 stores the result and reports success, sending an empty serial
                        // when the result is null.
                        if (statusCode == 0) {
                            payResult = result;
                            startPayment(PayResultStatus.success, msg,
                                    payResult == null ? "" : payResult.serial);
                        }
                        else if (PayResultCodes.isSuccessCode(statusCode)) {
                            // Codes that isSuccessCode accepts, other than 0, report a fail
                            // status, with the serial from a stored earlier result or an empty
                            // string.
                            startPayment(PayResultStatus.fail, msg,
                                    payResult == null ? "" : payResult.serial);
                        }
                        else {
                            // Any other code only shows a toast, so no presenter is created for
                            // it.
                            PayTextStyler.showStringToast(cardTask.getAppContext(), "bdp_paycenter_tip_payment_network_error");
                        }
                    }
                };
                boolean success = false;
                // The block runs once; break skips the request and leaves success false.
                do {
                    final CachedLoginUser current = LoginSession.InstanceHolder.instance.getLoginUser();
                    // With no user, or a guest user, no request is sent.
                    if (current == null || current.guest) {
                        break;
                    }
                    DirectCardPayRequest request = DirectCardPayRequest.create(activity, pci, payInfo);
                    request.cardNo = cardNo;
                    request.cardPwd = cardPwd;
                    request.actionInfo = payCallbacks;
                    request.callbackInfo = payOptions;
                    request.mergePayment = payLimits;
                    // The callback is wrapped by MainThreadCallback before the request runs.
                    RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
                    success = true;
                } while (false);
                if (!success) {
                    cardTask.hideLoading();
                    PayTextStyler.showStringToast(cardTask.getAppContext(), "bdp_paycenter_tips_request_fali");
                }
            }
        };
        // Every field the page reads, including the listener, is set before the page is handed to
        // the controller.
        context.replace(cardTask, null);
    }
}
