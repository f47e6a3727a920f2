/*
 * Cashier dialog for Mo9Credit that holds the amount data and listener set by Mo9CreditChannel and
 * builds AmountPanel pages from them. Each time it becomes visible it calls onPayFinished, which
 * calls beginPayment only when amount labels exist and otherwise shows a channel error and goes
 * back.
 */
package com.baidu.platformsdk.pay.channel.mo9credit;

import android.os.Bundle;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.dialog.CashierDialog;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.resource.ResourceUtil;

import java.util.List;

/**
 * Mo9Credit支付页面
 *
 */
public final class Mo9CreditOrder extends CashierDialog {
    AmountListener amountListener;
    String[] amountLabels;
    List<Long> amountCents;
    long minCents;
    long maxCents;
    PayDetail payInfo;

    public Mo9CreditOrder(ControllerManager manager) {
        super(manager);
    }

    @Override
    public ChildController createPrimaryPage(ControllerManager controllerManager) {
        // The primary page uses the single landscape layout and the secondary page the multi
        // layout; both share the card-other content layout.
        AmountPanel page = new AmountPanel(controllerManager, this);
        page.useSingleLayout = true;
        page.extraLayoutId = ResourceUtil.getResourceId(context, "bdp_paycenter_layout_paymode_name_other_land", "layout");
        page.layoutResId = ResourceUtil.getResourceId(context, "bdp_paycenter_paycontent_card_other", "layout");
        return page;
    }

    @Override
    public ChildController createSecondaryPage(ControllerManager controllerManager) {
        AmountPanel page = new AmountPanel(controllerManager, this);
        page.useSingleLayout = false;
        page.extraLayoutId = ResourceUtil.getResourceId(context, "bdp_paycenter_layout_paymode_name_other", "layout");
        page.layoutResId = ResourceUtil.getResourceId(context, "bdp_paycenter_paycontent_card_other", "layout");
        return page;
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle bundle) {
        super.onVisibilityChanged(visible, bundle);
        // Runs on every show, not only the first.
        if (visible) {
            onPayFinished();
        }
    }

    @Override
    public void onPayFinished() {
        // Null labels would leave AmountPanel with nothing to build its grid from, so this check
        // comes before beginPayment.
        if (amountLabels != null) {
            beginPayment();
        } else {
            // No amounts available: report a channel error and go back
            PayTextStyler.showStringToast(manager.activity, "bdp_paycenter_tips_paychannel_error");
            manager.onBackPressed();
        }
    }
}
