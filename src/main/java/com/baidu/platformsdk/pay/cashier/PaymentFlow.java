/*
 * Holds the state that the password callbacks and the cashier page share during one payment.
 * verifyPassport submits the order through PayHelper; depending on the result type it either
 * updates the set-password view in place or records a step and opens the cashier page.
 * PaymentFlowActionCallback calls verifyPassport, and PaymentFlowPasswordCallback sets payStep
 * before calling openPayPage. payView, payInfo and passport must be set before verifyPassport
 * runs, because its callback uses them.
 */
package com.baidu.platformsdk.pay.cashier;

import android.app.Activity;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.setpassword.SetPasswordModule;
import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.pay.model.LabelValue;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayAccount;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.order.ChannelConfig;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class PaymentFlow {
    public Activity activity;
    /**
     * Filled by a successful verifyPassport; openPayPage reads its channel, so it must be set
     * before the first page is built.
     */
    ChannelConfig balanceResult;
    public PayAccount payInfo;
    public ControllerManager host;
    public ActionList payChannel;
    public PayDetail passport;
    private CashierPage payRequest;
    public LabelValue payMethod;
    /**
     * Step handed to the cashier page: 0 at start, then 1 or 4 here, 2 or 3 from the password
     * callbacks.
     */
    int payStep = 0;
    public SetPasswordModule payView;

    public PaymentFlow(ControllerManager manager) {
        this.host = manager;
        this.activity = this.host.activity;
    }

    /**
     * 设置密码页显示后开始第一步: 与重试按钮走同一条路 (SetPasswordModule.onPrepare →
     * PaymentFlowActionCallback → verifyPassport)。
     */
    public final void layoutView() {
        this.payView.onPrepare();
    }

    public final void verifyPassport() {
        // If submitOrder returns false, no callback is expected, so the invalid-passport message
        // is shown on the view at once.
        if (!PayHelper.submitOrder(this.activity, this.passport, new ICallback() {
            @Override
            public final void onCallback(int resultCode, String resultContent, Object data) {
                ChannelConfig result = (ChannelConfig) data;
                if (resultCode == 0) {
                    PaymentFlow.this.balanceResult = result;
                    // Type 1 keeps the user on the current view and shows the display name and
                    // formatted amount; type 2 opens the cashier with step 4, and any other type
                    // opens it with step 1.
                    switch (PaymentFlow.this.balanceResult.type) {
                        case 1:
                            PaymentFlow.this.payView.subtitle = PaymentFlow.this.payInfo.getDisplayName();
                            PaymentFlow.this.payView.title = MoneyUtils.formatMoney(MoneyUtils.calculatePayAmount(PaymentFlow.this.balanceResult.channel));
                            PaymentFlow.this.payView.refresh();
                            return;
                        case 2:
                            PaymentFlow.this.payStep = 4;
                            PaymentFlow.this.openPayPage();
                            return;
                        default:
                            PaymentFlow.this.payStep = 1;
                            PaymentFlow.this.openPayPage();
                            return;
                    }
                } else if (PayResultCodes.isUserCancel(resultCode)) {
                    PaymentFlow.this.payView.payWithOrder("");
                } else {
                    PaymentFlow.this.payView.payWithOrder(ResourceUtils.getStringResource(PaymentFlow.this.activity, "bdp_paycenter_tips_balance_get_fail"));
                }
            }
        })) {
            this.payView.payWithBean(ResourceUtils.getStringResource(this.activity, "bdp_paycenter_tips_passport_invalid_passport"));
        }
    }

    /**
     * The cashier page is built only on the first call, copying the flow's fields at that moment;
     * later calls reuse the same page and only replace the current controller with it.
     */
    final void openPayPage() {
        if (this.payRequest == null) {
            this.payRequest = new CashierPage(this.host);
            this.payRequest.payResult = this.payChannel;
            this.payRequest.payFlowEvent = this.payMethod;
            this.payRequest.paymentState = this.passport;
            this.payRequest.payInfoState = this.payInfo;
            this.payRequest.payAction = this.balanceResult.channel;
            this.payRequest.payMode = this.payStep;
        }
        this.host.replace(this.payRequest, null);
    }
}
