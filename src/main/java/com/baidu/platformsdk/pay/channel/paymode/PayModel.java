/*
 * Holds the preset amounts and limits for the cashier's amount page and passes the chosen amount
 * to an AmountListener. setAmounts fills the lists and limits. When the dialog becomes visible,
 * onPayFinished starts beginPayment if the list exists, or shows a channel error and goes back.
 * Both page factories build an AmountPayView that reads its data from this model, one on the
 * single landscape layout and one on the multi layout.
 */
package com.baidu.platformsdk.pay.channel.paymode;

import android.os.Bundle;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.dialog.CashierDialog;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayTextStyler;

import java.util.List;

public final class PayModel extends CashierDialog {

    // 两个面额列表
    String[] amountLabels;
    /**
     * Kept parallel to amountLabels, since AmountPayView reads both at the same grid index.
     */
    List<Long> amountValues;

    // 最小/大面额, 单位0.01元
    long minAmount;
    /**
     * Clamped by MoneyUtils.limitAmount in setAmounts, unlike minAmount, which is stored as given.
     */
    long maxAmount;

    public String remark;

    public PayDetail payInfo;

    public AmountListener listener;

    public PayModel(ControllerManager manager) {
        super(manager);
    }

    @Override
    public ChildController createPrimaryPage(ControllerManager manager) {
        AmountPayView onePage = new AmountPayView(manager, this);
        onePage.useSingleLayout = true;
        onePage.extraLayoutId = ResourceUtil.getResourceId(getAppContext(),
                "bdp_paycenter_layout_paymode_name_other_land", "layout");
        onePage.layoutResId = ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_paycontent_card_other", "layout");
        return onePage;
    }

    @Override
    public ChildController createSecondaryPage(ControllerManager manager) {
        AmountPayView onePage = new AmountPayView(manager, this);
        onePage.useSingleLayout = false;
        onePage.extraLayoutId = ResourceUtil.getResourceId(getAppContext(),
                "bdp_paycenter_layout_paymode_name_other", "layout");
        onePage.layoutResId = ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_paycontent_card_other", "layout");
        return onePage;
    }

    public void notifyAmountSelected(long selectedAmount) {
        // With no listener set, the selection is dropped.
        if (null != listener) {
            listener.onAmountSelected(selectedAmount);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle bundle) {
        super.onVisibilityChanged(visible, bundle);
        if (visible) {
            onPayFinished();
        }
    }

    // 输入或选择面额
    @Override
    public void onPayFinished() {
        // If setAmounts was never called, amountValues is null and the page is left with an error
        // toast.
        if (amountValues != null) {
            beginPayment();
        } else {
            PayTextStyler.showStringToast(manager.activity, "bdp_paycenter_tips_paychannel_error");
            manager.onBackPressed();
        }
    }

    public void setAmounts(final List<Long> amounts, final long minAmount, final long maxAmount) {
        this.amountValues = amounts;
        this.amountLabels = MoneyUtils.formatMoneyList(amounts);
        this.minAmount = minAmount;
        this.maxAmount = MoneyUtils.limitAmount(maxAmount);
    }

    /**
     * Returns the first matching index, or -1 when no preset matches or the list is null.
     */
    public int findAmountLabel(float customAmount) {
        if (amountValues != null) {
            for (int i = 0; i < amountValues.size(); i++) {
                // Matches by rounded 0.01 yuan units, e.g. 6.00 matches 600.
                if (MoneyUtils.yuanToFen(customAmount) == amountValues.get(i)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
