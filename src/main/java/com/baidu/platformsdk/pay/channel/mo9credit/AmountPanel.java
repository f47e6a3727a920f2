/*
 * Shows the Mo9Credit amount picker: a grid of preset amount labels, an exchange-ratio line and a
 * maximum-amount tip, with a pay button that passes the chosen amount in cents to the order's
 * listener. All its data comes from the Mo9CreditOrder passed in. beforeBuild must fill the labels
 * before initContent builds the grid, and bindContent must pick the tip view before onContentBuilt
 * writes to it.
 */
package com.baidu.platformsdk.pay.channel.mo9credit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.dialog.PayContentPage;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.widget.AmountGridLayout;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * Mo9Credit支付渠道输入金额界面
 *
 */
public final class AmountPanel extends PayContentPage {
    private Button payButton;
    private AmountGridLayout lineFeedPanel;
    private TextView outMoneyTip;

    private Mo9CreditOrder order;
    /**
     * Display labels for the grid, built in Mo9CreditChannel from the same list as
     * order.amountCents, so the selected grid index is used to look up the cents value.
     */
    private String[] amounts;

    public AmountPanel(ControllerManager controller, Mo9CreditOrder order) {
        super(controller, order);
        this.order = order;
    }

    @Override
    public void initContent(ViewGroup container) {
        payButton = (Button) container.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_btn_pay", "id"));
        lineFeedPanel = (AmountGridLayout) container.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_line_feed_panel", "id"));

        View otherPayContent = container.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_othermoney", "id"));
        // The free-amount input is hidden and the out-of-range tip area is shown, so only preset
        // amounts can be picked.
        otherPayContent.setVisibility(View.GONE);

        View outMoneyContent = container.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_out_money", "id"));
        outMoneyContent.setVisibility(View.VISIBLE);

        TextView messageText = (TextView) container.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_tip_select_content", "id"));
        String exchangeRate = ResourceUtils.getStringResource(order.getAppContext(), "bdp_paycenter_exchange_ratio");
        // Fills the ratio template with payInfo.count first, then payInfo.subtitle.
        messageText.setText(String.format(exchangeRate, order.payInfo.count, order.payInfo.subtitle));

        // One tappable item is created per label and added in label order; tapping an item only
        // moves the highlight, and the amount is read later by the pay button.
        for (int i = 0; i < amounts.length; i++) {
            TextView textView = (TextView) inflater.inflate(ResourceUtil.getResourceId(activity, "bdp_paycenter_item_game_amount", "layout"), null);
            String format = ResourceUtils.getStringResource(activity, "bdp_paycenter_pay_money_unit");
            String yuan = String.format(format, amounts[i]);
            textView.setText(yuan);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lineFeedPanel.setViewClickBg(view);
                }
            });
            lineFeedPanel.addView(textView);
        }
        // Preselects the first item, so the pay button has a selection even if the user taps
        // nothing.
        lineFeedPanel.setViewClickBg(0);
    }

    @Override
    public void onContentBuilt() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableClickBriefly(view);
                int position = lineFeedPanel.getSelectIndex();
                // A null amountCents sends 0; otherwise the highlighted index picks the cents
                // value, e.g. index 1 of [1000, 5000] sends 5000.
                long amountCent = order.amountCents == null ? 0 : order.amountCents.get(position);
                if (order.amountListener != null) {
                    order.amountListener.onAmountSelected(amountCent);
                }
            }
        });

        String format = ResourceUtils.getStringResource(activity, "bdp_paycenter_pay_big_tips");
        // The tip shows order.maxCents, the limited maximum set by Mo9CreditChannel, as formatted
        // money.
        String highestAmount = MoneyUtils.formatMoney(order.maxCents);
        outMoneyTip.setText(String.format(format, highestAmount));
    }

    @Override
    public void beforeBuild() {
        amounts = order.amountLabels;
    }

    @Override
    public int singleLayoutId() {
        return ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_body_landscape", "layout");
    }

    @Override
    public int multiLayoutId() {
        return ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_body", "layout");
    }

    @Override
    public void bindContent(ViewGroup container) {
        // The single layout uses the paymode tip view and hides the other one; the multi layout
        // uses bdp_paycenter_tv_out_money_tip directly.
        if (useSingleLayout) {
            outMoneyTip = (TextView) container.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_paymode_tv_out_money_tip", "id"));
            TextView hiddenTip = (TextView) container.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_out_money_tip", "id"));
            hiddenTip.setVisibility(View.GONE);
        } else {
            outMoneyTip = (TextView) container.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_out_money_tip", "id"));
        }
    }
}
