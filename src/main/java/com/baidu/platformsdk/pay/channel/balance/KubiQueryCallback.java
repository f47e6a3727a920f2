/*
 * Handles the Kubi balance query result. A balance that cannot cover the order total, or whose
 * payable amount is zero or less, shows a tip instead of paying. Otherwise, with a logged-in
 * session, it fills the shared controller with the account name, order, balance and pay type 2 and
 * shows it in place of the current view. KubiBalanceListener is registered to take the confirmed
 * amount. Failed queries show the server message or a network-error toast.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayAccount;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.model.PriceInfo;
import com.baidu.platformsdk.utils.ResourceUtils;

final class KubiQueryCallback implements ICallback {

    final KubiPay outer;

    KubiQueryCallback(KubiPay pay) {
        outer = pay;
    }

    @Override
    public final void onCallback(int resultCode, String message, Object data) {
        outer.controller.hideLoading();
        // Cast before the checks; code 0 with a null balance goes to the error branch below.
        PriceInfo balance = (PriceInfo)data;

        if (resultCode == 0 && balance != null) {
            outer.balanceInfo = balance;

            // Either test alone blocks payment: if hasEnoughBalance rejects the total, or the
            // payable amount works out to 0, the tip path runs and the flow stops.
            if (!MoneyUtils.hasEnoughBalance(outer.balanceInfo, outer.payInfo.totalPriceCent)
                    || MoneyUtils.calculatePayAmount(outer.balanceInfo) <= 0) {

                String kuCoin = ResourceUtils.getStringResource(
                        outer.controller.getAppContext(), "bdp_paycenter_ku_coin");
                // The tip needs the cashier page; with no flow manager or no host, nothing is
                // shown and the flow still stops without a message.
                CashierPage page = outer.flowManager == null ? null : outer.flowManager.host;
                if (page != null) {
                    page.addCloseListener(outer.controller.dismissListener);
                    outer.controller.showTip(
                            String.format(ResourceUtils.getStringResource(
                                    outer.controller.getAppContext(), "bdp_paycenter_tip_bean_pay_title"), kuCoin),
                            String.format(ResourceUtils.getStringResource(outer.controller.getAppContext(), "bdp_paycenter_tip_balance_can_not_pay"),
                            kuCoin,
                            MoneyUtils.formatMoney(MoneyUtils.calculatePayAmount(outer.balanceInfo))));
				}
                return;
            }

            // Set before the login check, so the listener is in place even when the session is
            // missing.
            outer.controller.callback = new KubiBalanceListener(outer);
            PayAccount account = PayHelper.currentSession();
            // Without a session only a not-logged-in toast appears and the confirmation screen is
            // not opened.
            if (account == null) {
                Toast.makeText(outer.controller.getAppContext(),
                        ResourceUtil.getResourceId(outer.controller.getAppContext(),
                        "bdp_paycenter_tips_unlogin", "string"), Toast.LENGTH_SHORT).show();
            } else {
                outer.controller.label = account.getDisplayName();
                outer.controller.payInfo = outer.payInfo;
                outer.controller.balance = outer.balanceInfo;
                // This flow uses pay type 2; Bean91QueryCallback sets 1 on its own controller.
                outer.controller.payType = 2;
                // Runs after all controller fields above are set, so the swapped-in screen starts
                // with them filled.
                outer.context.replace(outer.controller, null);
            }
        } else {
            // Codes accepted by isSuccessCode come with a message for the user; all other codes
            // are shown as network failures.
            if (PayResultCodes.isSuccessCode(resultCode)) {
                PayTextStyler.showToast(outer.controller.getAppContext(), message);
            } else {
                PayTextStyler.showStringToast(outer.controller.getAppContext(), "bdp_paycenter_tip_payment_network_error");
            }
        }
    }
}
