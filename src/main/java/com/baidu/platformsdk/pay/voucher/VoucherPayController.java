/*
 * Builds the voucher pay view state from the cashier page and turns the user's voucher choice into
 * a payment run. The constructor copies amounts, the voucher list and promotions from the page
 * into a VoucherPayState. The lazily built callback then does one of two things: it starts a
 * voucher-only payment, or, on confirm, it merges the selected voucher into the shared result list
 * and starts a channel payment. Both paths write channelPayCent on the page's payment state and
 * register the started flow with the page's PayFlowManager.
 */
package com.baidu.platformsdk.pay.voucher;

import android.content.Context;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.dialog.TipsDialog;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.flow.PayFlowManager;
import com.baidu.platformsdk.pay.channel.task.ChannelPayTask;
import com.baidu.platformsdk.pay.channel.voucher.VoucherChannel;
import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.order.Voucher;
import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * Controller for voucher payment view.
 * Manages voucher selection and navigation to voucher/channel payment.
 */
public final class VoucherPayController {

    public CashierPage payContext;

    public ControllerManager host;

    /**
     * Reads payAction, paymentState and payMode from the page, so these must be set before the
     * controller is constructed.
     */
    public VoucherPayController(CashierPage payContext, ControllerManager host) {
        this.payContext = payContext;
        this.host = host;

        state = new VoucherPayState();
        state.balance = MoneyUtils.calculatePayAmount(payContext.payAction);
        state.totalAmount = payContext.paymentState.totalPriceCent;
        state.vouchers = payContext.payAction.items;

        // Determine if this is balance-only mode
        switch (payContext.payMode) {
            // Pay modes 1, 3 and 4 allow payment beyond balance; any other value, including 0,
            // sets balanceOnly.
            case 1:
            case 3:
            case 4:
                state.balanceOnly = false;
                break;
            default:
                state.balanceOnly = true;
                break;
        }

        state.useBalance = payContext.hasActiveChannel();
        state.promotions = payContext.payAction.promotions;

        // With no active channel and a positive balance, discountRate becomes 100; otherwise it
        // keeps its default of 0.
        if (!state.useBalance && state.balance > 0) {
            state.discountRate = 100;
        }

        // The vouchers list is dereferenced here, so payAction.items must not be null.
        if (!state.vouchers.isEmpty()) {
            state.hasVouchers = true;
        }
    }

    // --- Voucher Actions ---

    private VoucherPayCallback callback;

    /**
     * Built on the first call and cached; later calls return the same instance.
     */
    public VoucherPayCallback getCallback() {
        if (callback == null) {
            callback = new VoucherPayCallback() {
                @Override
                public void onVoucherChosen(Voucher voucher) {
                    // The comparison is in fen: the order total is already in fen, and the voucher
                    // amount is converted from its yuan value.
                    long totalAmount = payContext.paymentState.totalPriceCent;
                    long voucherAmount = com.baidu.platformsdk.pay.model.MoneyUtils.yuanToFen(voucher.amount);

                    // A voucher worth more than the order is stored in selectedVoucher and
                    // confirmed through a tips dialog; a voucher no larger than the order starts
                    // paying immediately.
                    if (voucherAmount > totalAmount) {
                        // Voucher exceeds the order amount: ask before using it
                        selectedVoucher = voucher;
                        Context context = host.activity;
                        long voucherFen = MoneyUtils.yuanToFen(selectedVoucher.amount);
                        long difference = voucherFen - totalAmount;
                        String message;
                        // The tip text depends on the voucher kind and, for balance vouchers, on
                        // whether payAction is enabled.
                        if (selectedVoucher.kind == Voucher.Kind.BALANCE) {
                            if (payContext.payAction.isEnabled) {
                                if (difference == 0) {
                                    startVoucherPay(selectedVoucher);
                                    return;
                                }
                                // Shows the voucher's own amount and the exact leftover
                                // difference.
                                message = context.getResources().getString(
                                        ResourceUtil.getResourceId(context, "bdp_paycenter_balance_voucher_pay_tips", "string"),
                                        Double.valueOf(selectedVoucher.amount), MoneyUtils.formatMoney(difference));
                            } else {
                                if (difference == 0) {
                                    startVoucherPay(selectedVoucher);
                                    return;
                                }
                                // Remainder rounded down and order amount rounded up to whole yuan
                                long roundedRemainder = (voucherFen - totalAmount) / 100L * 100L;
                                long roundedTotal = totalAmount % 100L > 0L ? totalAmount / 100L * 100L + 100L : totalAmount;
                                // A leftover under one yuan, such as a 1300 fen voucher against a
                                // 1250 fen order, rounds to 0 and uses the shorter tip that shows
                                // only the rounded total.
                                if (roundedRemainder == 0L) {
                                    message = context.getResources().getString(
                                            ResourceUtil.getResourceId(context, "bdp_paycenter_balance_voucher_pay_tips_1", "string"),
                                            MoneyUtils.formatMoney(roundedTotal));
                                } else {
                                    message = context.getResources().getString(
                                            ResourceUtil.getResourceId(context, "bdp_paycenter_balance_voucher_pay_tips", "string"),
                                            MoneyUtils.formatMoney(roundedTotal), MoneyUtils.formatMoney(roundedRemainder));
                                }
                            }
                        } else {
                            if (difference == 0) {
                                startVoucherPay(selectedVoucher);
                                return;
                            }
                            message = context.getResources().getString(
                                    ResourceUtil.getResourceId(context, "bdp_paycenter_voucher_pay_tips", "string"),
                                    Double.valueOf(selectedVoucher.amount));
                        }
                        // The dialog and its listener are created once; the listener reads
                        // selectedVoucher only when confirmed, so it pays with the latest voucher
                        // chosen.
                        if (tipsDialog == null) {
                            tipsDialog = new TipsDialog(context);
                            // Title text is looked up but not applied
                            context.getResources().getString(ResourceUtil.getResourceId(context, "bdp_tips", "string"));
                            tipsDialog.listener = new TipsDialog.TipsListener() {
                                @Override
                                public void onConfirm() {
                                    startVoucherPay(selectedVoucher);
                                }

                                @Override
                                public void onCancel() {
                                    tipsDialog.cancel();
                                }
                            };
                        }
                        // The message is set again on each show because the dialog instance is
                        // reused.
                        tipsDialog.contentText.setText(message);
                        tipsDialog.show();
                    } else {
                        startVoucherPay(voucher);
                    }
                }

                @Override
                public void onConfirm() {
                    // Merges the state's selected voucher, if there is one, into the shared result
                    // list before paying.
                    applySelectedVoucher();
                    // The channel pays what the voucher leaves: for example, a 5000 fen total
                    // minus a 2000 fen voucherAmount gives 3000. voucherAmount stays 0 unless
                    // state.selectVoucher was called.
                    payContext.paymentState.channelPayCent = payContext.paymentState.totalPriceCent - state.voucherAmount;

                    PayFlowManager flowManager = payContext.payFlowCenter;
                    PayDetail info = payContext.paymentState;
                    PayChannel channel = payContext.channelController.selectedChannel;

                    // canPay decides from the payment detail, the chosen channel and the host;
                    // when it refuses, only a toast is shown and no flow is started.
                    if (PayFlowManager.canPay(info, channel, host)) {
                        ChannelPayTask task = new ChannelPayTask(payContext);
                        task.context = host;
                        task.payInfo = info;
                        task.setChannelGroup(channel);
                        task.payOptions = payContext.payFlowEvent;
                        task.payCallbacks = payContext.payResult;
                        task.flowManager = flowManager;
                        // The task is fully configured and started before it is registered as the
                        // manager's current flow.
                        task.startPay();
                        flowManager.setFlow(task);
                    } else {
                        PayTextStyler.showStringToast(host.activity, "bdp_paycenter_tips_un_order");
                    }
                }
            };
        }
        return callback;
    }

    TipsDialog tipsDialog;
    Voucher selectedVoucher;

     /**
      * Pays the whole order with the given voucher: its action info is merged into the shared
      * result list, and a VoucherChannel with no channel group is started for the full total.
      */
     void startVoucherPay(Voucher voucher) {
        // Apply voucher data to payment
         ActionList actionList = getPayData();
        actionList.merge(voucher.actionInfo);

        payContext.paymentState.channelPayCent = payContext.paymentState.totalPriceCent;

        PayFlowManager payFlowCenter = payContext.payFlowCenter;


        VoucherChannel voucherChannel = new VoucherChannel(payContext);
        voucherChannel.context = host;
        voucherChannel.payInfo = payContext.paymentState;
        voucherChannel.setChannelGroup(null);
        voucherChannel.payOptions = payContext.payFlowEvent;
        voucherChannel.payCallbacks = payContext.payResult;
        voucherChannel.flowManager = payFlowCenter;
        voucherChannel.startPay();
        payFlowCenter.setFlow(voucherChannel);
    }

    // --- Balance Deduction ---

    public boolean hasDeduction() {
        return state.deduction > 0;
    }

    // --- Shared ---

    public void applySelectedVoucher() {

        Voucher selected = state.selectedVoucher;
        if (selected != null) {
            ActionList actionList = getPayData();
            actionList.merge(selected.actionInfo);
        }
    }

    /**
     * Creates the page's payResult list on first use so every caller gets the same ActionList;
     * payment tasks receive this list as their payCallbacks.
     */
    public ActionList getPayData() {
        if (payContext.payResult == null) {
            payContext.payResult = new ActionList();
        }
        return payContext.payResult;
    }

    // State
    public VoucherPayState state;

    // --- Callback Interface ---

    public interface VoucherPayCallback {
        void onVoucherChosen(Voucher voucher);
        void onConfirm();
    }
}
