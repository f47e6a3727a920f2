/*
 * Pays an order in full from the user's voucher or kudian balance with one merge payment request,
 * without an amount picker. runPayment shows loading on the cashier page and sends the request
 * only for a logged-in user who is not a guest. The reply callback records a success event and
 * reports the result with the fixed notify code 10001. The cashier page passed to the constructor
 * supplies the context and the loading UI for the whole flow.
 */
package com.baidu.platformsdk.pay.channel.voucher;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.MergePaymentRequest;
import com.baidu.platformsdk.pay.order.MergePaymentResult;
import com.baidu.platformsdk.pay.order.PayRequest;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.LogStore;

/**
 * Voucher
 */
public final class VoucherChannel extends NamedChannelFlow {

    // 0: voucher, 1: kudian
    int payType;

    /**
     * Supplies the loading tips, toasts and app context, so it must be non-null before runPayment
     * runs.
     */
    CashierPage payCenter;
    /**
     * Assigned only when a reply comes back with status 0.
     */
    MergePaymentResult payResult;

    public VoucherChannel(CashierPage manager) {
        // No channel name is passed to the base flow. Because payType starts at 0, success is
        // logged as a voucher payment unless payType is changed to 1.
        super(null);
        payCenter = manager;
        payType = 0;
    }

    @Override
    public void runPayment() {
        payCenter.showLoadingTips();
        PayTextStyler.logPayInfo(getClass(), payInfo);
        Context appContext = payCenter.getAppContext();
        ICallback callback = new ICallback() {
            @Override
            public void onCallback(int status, String msg, Object data) {
                MergePaymentResult result = (MergePaymentResult) data;
                payCenter.hideLoading();
                if (status == 0) {
                    // The event name depends on payType, and a value other than 0 or 1 records
                    // nothing.
                    if (payType == 1) {
                        LogStore.getInstance(payCenter.getAppContext())
                                .record("pay_kudian_success");
                    } else if (payType == 0) {
                        LogStore.getInstance(payCenter.getAppContext())
                                .record("pay_voucher_success");
                    }
                    payResult = result;
                    // Both outcomes go through startPaymentWithNotify with code 10001 and the
                    // serial, or an empty string if there is none.
                    startPaymentWithNotify(PayResultStatus.success,
                            msg, payResult == null ? "" : payResult.serial, "10001");
                    return;
                }
                // payResult is set only on status 0, so the serial in this branch comes from an
                // earlier success in the same flow or is empty.
                if (PayResultCodes.isSuccessCode(status)) {
                    startPaymentWithNotify(PayResultStatus.fail,
                            msg, payResult == null ? "" : payResult.serial, "10001");
                } else {
                    PayTextStyler.showStringToast(payCenter.getAppContext(),
                            "bdp_paycenter_tip_payment_network_error");
                }
            }
        };
        boolean requesting;
        CachedLoginUser user = LoginSession.InstanceHolder.instance.getLoginUser();
        // A missing login or a guest login sends no request; both cases fall through to the
        // request-failed toast below.
        if (user == null) {
            requesting = false;
        } else if (user.guest) {
            requesting = false;
        } else {
            // The whole total is charged through this channel.
            payInfo.channelPayCent = payInfo.totalPriceCent;
            PayRequest<?> request = MergePaymentRequest.create(appContext, payInfo);
            request.actionInfo = payCallbacks;
            request.callbackInfo = payOptions;
            // requesting becomes true as soon as the request is dispatched; the reply arrives
            // later through the wrapped callback.
            RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
            requesting = true;
        }
        if (!requesting) {
            payCenter.hideLoading();
            PayTextStyler.showStringToast(payCenter.getAppContext(),
                    "bdp_paycenter_tips_request_fali");
        } else {
            // This performance tag is queued with success true whenever a request was dispatched,
            // whatever the reply turns out to be.
            PerformanceTagManager.enqueue(payCenter.getAppContext(),
                    PerformanceTag.create(229)
                            .setSuccess(true));
        }
    }

    /**
     * No readiness check is done; this channel always reports that it is ready.
     */
    @Override
    public boolean checkChannelReady() {
        return true;
    }
}
