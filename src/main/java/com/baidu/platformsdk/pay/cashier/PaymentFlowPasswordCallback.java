/*
 * Handles the two outcomes of the set-password step for a PaymentFlow. Skipping sets step 2 and
 * opens the cashier page straight away. Entering a password sets step 3, shows loading, and sends
 * a PayPasswordRequest for a logged-in, non-guest user, opening the cashier page only if the
 * request succeeds.
 */
package com.baidu.platformsdk.pay.cashier;

import android.app.Activity;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.pay.setpassword.PasswordCallback;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.PayPasswordRequest;

public final class PaymentFlowPasswordCallback implements PasswordCallback {
    final PaymentFlow flow;

    public PaymentFlowPasswordCallback(PaymentFlow paymentFlow) {
        this.flow = paymentFlow;
    }

    @Override
    public final void onSkip() {
        this.flow.payStep = 2;
        this.flow.openPayPage();
    }

    @Override
    public final void onPasswordInput(String password) {
        boolean requesting;
        // The step is set before the request, so it stays 3 even if the request fails.
        this.flow.payStep = 3;
        this.flow.payView.showLoadingTips();
        ICallback callback = new ICallback() {
            @Override
            public final void onCallback(int resultCode, String resultContent, Object data) {
                // Loading is hidden first so that every result, success or failure, clears it.
                PaymentFlowPasswordCallback.this.flow.payView.hideLoading();
                if (resultCode == 0) {
                    PaymentFlowPasswordCallback.this.flow.openPayPage();
                } else if (PayResultCodes.isUserCancel(resultCode)) {
                    PayTextStyler.showStringToast(PaymentFlowPasswordCallback.this.flow.activity, "bdp_paycenter_tip_payment_network_error");
                } else {
                    PayTextStyler.showToast(PaymentFlowPasswordCallback.this.flow.activity, resultContent);
                }
            }
        };
        CachedLoginUser cachedLoginUser = LoginSession.InstanceHolder.instance.getLoginUser();
        if (cachedLoginUser != null && !cachedLoginUser.guest) {
            Activity activity = this.flow.activity;
            String accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
            PayPasswordRequest request = PayPasswordRequest.createSetPassword(activity, accessToken, password);
            RequestExecutor executor = RequestExecutor.create();
            // The callback is wrapped with MainThreadCallback.wrap before being handed to the
            // executor.
            executor.execute(request, MainThreadCallback.wrap(callback));
            requesting = true;
        } else {
            requesting = false;
        }
        // No user or a guest user means nothing is sent, so loading is cleared here and the
        // request-failed tip is shown.
        if (!requesting) {
            this.flow.payView.hideLoading();
            PayTextStyler.showStringToast(this.flow.activity, "bdp_paycenter_tips_request_fali");
        }
    }
}
