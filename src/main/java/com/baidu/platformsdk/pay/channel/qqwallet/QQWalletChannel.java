/*
 * Runs a wallet payment from amount choice to final result. runPayment either applies the amount
 * directly or shows an amount picker whose selection calls requestPayment. requestPayment asks the
 * server for an order through PayHelper; on success the order and the static qqAppId are stored
 * and, when the handle's two checks pass, sendOrder copies the order into a request and sends it.
 * After a send it registers QQPayResultReceiver, which takes the broadcast from QQPayActivity and
 * reports it. Outcomes are reported through startPayment with the order serial or an empty string.
 * qqAppId is shared with QQPayActivity and must be set before that activity starts.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.channel.paymode.PayModel;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;

public class QQWalletChannel extends NamedChannelFlow {
    /**
     * Static and written on each successful order, so it keeps the last order's id; QQPayActivity
     * reads it in onCreate.
     */
    public static String qqAppId;
    PayModel payModel;
    /**
     * Set only by a successful order callback; null before, which is why the serial lookups guard
     * against it.
     */
    QQOrder order;
    /**
     * Rebuilt from qqAppId for each order and reused by sendOrder.
     */
    com.b.c.a.a.a walletApi;

    @Override
    public final void runPayment() {
        payModel = new PayModel(context);
        LogStore.forContext(payModel.getAppContext()).event("pay_qqpurse");
        // Bean pay skips the picker and requests an order at once; otherwise the order request
        // waits for onAmountSelected.
        if (payInfo.isBeanPay) {
            Logger.logCall();
            applyAmount();
            requestPayment();
        } else {
            Logger.logCall();
            Logger.logCall();
            payModel.listener = new AmountListener() {
                @Override
                public final void onAmountSelected(long amount) {
                	PerformanceTagManager.enqueue(payModel.getAppContext(), PerformanceTag.create(52));
                	
                    // The chosen amount, in cents, becomes both the total and the channel price.
                    payInfo.totalPriceCent = amount;
                    payInfo.channelPayCent = amount;
                    Logger.logCall();
                    requestPayment();
                }
            };
            payModel.setAmounts(selectedChannel.amounts, selectedChannel.startTime, selectedChannel.expireTime);
            payModel.payInfo = payInfo;
            payModel.remark = channelGroup.remark;
            context.replace(payModel, null);
        }
    }

    final void requestPayment() {
    	// Loading shows here and is hidden either in the callback or below when the request did
    	// not start.
    	payModel.showLoadingTips(); 
    	PayTextStyler.logPayInfo(getClass(), payInfo);
    	
    	boolean requesting = PayHelper.startQqWalletPay(payModel.getAppContext(), selectedChannel, payLimits, payOptions, payCallbacks,
                payInfo, new ICallback() {
                    @Override
                    public final void onCallback(int code, String msg, Object data) {
                        QQOrder order = (QQOrder) data;

                        Logger.logCall();
                        payModel.hideLoading();
                        // Success needs both code 0 and a non-null order; a code 0 reply without
                        // an order falls to the else branch.
                        if (code == 0 && order != null) {
                        	QQWalletChannel.this.order = order;
                        	qqAppId = order.appId;
                            walletApi = com.b.c.a.a.c.a(payModel.getAppContext(), qqAppId);
                            
                            // QQ是否支持qqwallet以及版本号
                            boolean isWalletSupported = walletApi.a() && walletApi.a("pay");

                            if (!isWalletSupported) {
                            	PayTextStyler.showStringToast(payModel.getAppContext(), "bdp_paycenter_paychannel_error_qq");
                            }
                            if (isWalletSupported) {
                                sendOrder();
                            } else {
                            	startPayment(PayResultStatus.notSupport, payModel.getAppContext().getString(ResourceUtil.getResourceId(payModel.getAppContext(), "bdp_paycenter_paychannel_error_qq", "string")),
                                        null == QQWalletChannel.this.order ? "" : QQWalletChannel.this.order.cashOrderSerial);
                            }
                        } else {
                            // Codes accepted by isSuccessCode end as fail with the server message;
                            // any other code only shows a network toast and records tag 216,
                            // without calling startPayment.
                            if (PayResultCodes.isSuccessCode(code)) {
                                startPayment(PayResultStatus.fail, msg, null == QQWalletChannel.this.order ? "" : QQWalletChannel.this.order.cashOrderSerial);
                            } else {
                            	PayTextStyler.showStringToast(payModel.getAppContext(), "bdp_paycenter_tip_payment_network_error");
                                PerformanceTagManager.enqueue(payModel.getAppContext(), PerformanceTag.create(216).setSuccess(false));
                            }
                        }
                    }
                }
            );
    	
    	// A false return means PayHelper never started the request, so the callback will not hide
    	// the loading view.
    	if(requesting) {
    		PerformanceTagManager.enqueue(payModel.getAppContext(), PerformanceTag.create(215).setSuccess(true));
    	} else {
    		payModel.hideLoading();
    		PayTextStyler.showStringToast(payModel.getAppContext(), "bdp_paycenter_tips_request_fali");
    	}
    }

    final class QQPayResultReceiver extends BroadcastReceiver {
    	
        public final void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself first, so each registered instance handles a single
            // broadcast.
            QQWalletChannel.this.context.activity.unregisterReceiver(this);

            PayResultStatus paySt = ((PayResultStatus) intent
                    .getSerializableExtra(QQPayActivity.QQ_PAY_RESULT_STATUS));
            String message = intent
                    .getStringExtra(QQPayActivity.QQ_PAY_RESULT_DES);
            
            // Status and message come from QQPayActivity's extras; the serial comes from the
            // stored order.
            startPayment(paySt, message, order == null ? "" : order.cashOrderSerial);
        }
    }

    public QQWalletChannel() {
        super("QQWallet");
    }

    protected final void sendOrder() {
        Logger.logCall();

        // Without an order or token there is nothing to send, so the payment fails with the serial
        // when one exists.
        if (order == null || TextUtils.isEmpty(order.tokenId)) {
        	startPayment(PayResultStatus.fail, null, order == null ? "" : order.cashOrderSerial);
            return;
        }

        // Copies the order into the request; h is left empty, k is the current time in
        // milliseconds, and f is "qwallet" followed by the package name.
        com.b.c.a.b.b.a request = new com.b.c.a.b.b.a();

        request.a = order.appId;
        request.e = order.cashOrderSerial;
        request.f = "qwallet" + context.activity.getPackageName();
        request.i = order.tokenId;
        request.g = order.pubAccount;
        request.h = "";
        request.j = order.nonce;
        request.k = System.currentTimeMillis();
        request.l = order.bargainorId;
        request.n = order.sig;
        request.m = order.sigType;

        boolean sent = false;

        // The request is sent only when its own check passes; otherwise sent stays false and the
        // payment fails.
        if (request.b()) {
            sent = walletApi.a(request);
        }

        if (sent) {
        	// The receiver is registered only after a successful send, so a failed send never
        	// leaves one registered.
        	returnOrderResult();
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter
                    .addAction(QQPayActivity.QQ_PAY_RESULT_ACTION);
            QQPayResultReceiver receiver = new QQPayResultReceiver();
            // From Android 13 a runtime receiver takes an export flag; not exported matches the
            // package-limited broadcast from QQPayActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.activity.registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.activity.registerReceiver(receiver, localIntentFilter);
            }
        } else {
        	// order is non-null here because the check at the top returned otherwise.
        	startPayment(PayResultStatus.fail, null, order.cashOrderSerial);
        }
    }
}
