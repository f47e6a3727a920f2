/*
 * Cashier dialog for paying from an account balance. It builds BalancePayView pages whose layouts
 * depend on payInfo.isBeanPay, with a landscape single layout for the primary page. When it
 * becomes visible it starts payment only for payType 1 or 2 with payInfo set; otherwise it shows a
 * toast and goes back. Amounts from the view reach callback in cents. Password and tip dialogs are
 * created lazily, reused, and resized on orientation change or page close.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.os.Bundle;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.dialog.CashierDialog;
import com.baidu.platformsdk.pay.dialog.PayContentPage;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.model.PriceInfo;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class BalancePayChannel extends CashierDialog {
    /**
     * Stays 0 unless set. Only 1 and 2 pass the visibility check, and getPayTypeName maps any
     * other value to an empty string.
     */
    int payType = 0;
    String label;
    /**
     * Must be set before either page is created, since both create methods read payInfo.isBeanPay
     * without a null check.
     */
    PayDetail payInfo;
    /**
     * The view reads this for the shown balance and for the enough-balance checks.
     */
    PriceInfo balance;

    CashierPage.CloseListener dismissListener = new DialogDismissListener();

    /**
     * When null, submitAmount returns without sending anything.
     */
    BalanceListener callback;
    /**
     * Copied into the password dialog only when that dialog is first created, so reassigning this
     * field later does not reach an existing dialog.
     */
    PasswordListener passwordCallback;
    PasswordDialog passwordDialog;

    private BalanceTipDialog tipDialog;

    public BalancePayChannel(ControllerManager controller) {
        super(controller);
    }

    @Override
    public ChildController createPrimaryPage(ControllerManager controllerManager) {
        // The primary page uses the single (landscape) layout. createSecondaryPage builds the same
        // view type with the multi layout.
        PayContentPage payView = new BalancePayView(controllerManager, this);
        payView.useSingleLayout = true;
        payView.extraLayoutId = ResourceUtil.getResourceId(context, payInfo.isBeanPay ? "bdp_paycenter_layout_accountinfo_kucoin_fix_landscape" : "bdp_paycenter_layout_accountinfo_nofix_landscape", "layout");
        payView.layoutResId = ResourceUtil.getResourceId(context, payInfo.isBeanPay ? "bdp_paycenter_paycontent_kucoin_fix_lands" : "bdp_paycenter_paycontent_kucoin_nofix", "layout");
        return payView;
    }

    @Override
    public ChildController createSecondaryPage(ControllerManager controllerManager) {
        PayContentPage payView = new BalancePayView(controllerManager, this);
        payView.useSingleLayout = false;
        payView.extraLayoutId = ResourceUtil.getResourceId(context, payInfo.isBeanPay ? "bdp_paycenter_layout_accountinfo_fix" : "bdp_paycenter_layout_accountinfo_nofix", "layout");
        payView.layoutResId = ResourceUtil.getResourceId(context, payInfo.isBeanPay ? "bdp_paycenter_paycontent_kucoin_fix" : "bdp_paycenter_paycontent_kucoin_nofix", "layout");
        return payView;
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle info) {
        super.onVisibilityChanged(visible, info);
        if (visible) {
            // Both a known pay type and pay details are needed, because the page's layouts and
            // texts read payInfo.
            boolean hasPayInfo = (payType == 1 || payType == 2)
                    && payInfo != null;
            if (!hasPayInfo) {
                PayTextStyler.showStringToast(manager.activity, "bdp_paycenter_tips_paychannel_error");
                // Leaves the channel, and the return keeps beginPayment from running without pay
                // details.
                manager.onBackPressed();
                return;
            }
            beginPayment();
        }
    }

    @Override
    public void onPayFinished() {
        // Starts payment again through the same entry used when the page becomes visible.
        beginPayment();
    }

    /**
     * The parameter holds units, not cents; it is multiplied by 100 and rounded to the nearest
     * cent, so 1.5 is sent as 150.
     */
    public final void submitAmount(float yuan) {
        if (callback == null) {
            return;
        }
        callback.onBalance(MoneyUtils.yuanToFen(yuan));
    }

    public String getPayTypeName() {
        switch (payType) {
            case 2:
                return ResourceUtils.getStringResource(getAppContext(), "bdp_paycenter_ku_coin");
            case 1:
                return ResourceUtils.getStringResource(getAppContext(), "bdp_paycenter_91_bean");
        }
        // Unknown types give an empty string; BalancePayView adds this length to a bold-span
        // offset, so it must not be null.
        return "";
    }

    public void showPasswordDialog() {
        // Built once and then reused. The pay name is always the bean string, whatever payType is.
        if (passwordDialog == null) {
            passwordDialog = new PasswordDialog(manager.activity);
            passwordDialog.callback = passwordCallback;
            passwordDialog.setPayName(ResourceUtils.getStringResource(getAppContext(), "bdp_paycenter_91_bean"));
        }
        passwordDialog.show();
    }

    @Override
    public void onOrientationChanged() {
        super.onOrientationChanged();
        // Only a dialog that is on screen is resized; a hidden one is sized when it is next built
        // or shown.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.resizeWindow();
        }
    }

    public void showTip(String title, String message) {
        // The dialog is reused, so setContent must run on every call to replace the previous title
        // and message.
        if (tipDialog == null) {
            tipDialog = new BalanceTipDialog(manager.activity);
        }
        tipDialog.setContent(title, message);
        tipDialog.show();
    }

    /**
     * On cashier page close, resizes the tip dialog if it is showing, instead of dismissing it.
     */
    final class DialogDismissListener implements CashierPage.CloseListener {

        @Override
        public void onClose() {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.resizeWindow();
            }
        }
    }
}
