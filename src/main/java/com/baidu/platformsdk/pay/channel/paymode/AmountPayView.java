/*
 * Builds the amount page of the cashier: a grid of preset amounts from PayModel, a free-text
 * amount field, and a pay button. The button turns the choice into 0.01 yuan units for
 * PayModel.notifyAmountSelected. The hooks depend on each other: beforeBuild copies the labels
 * that initContent lays out, and bindContent finds the limit tip view that onContentBuilt fills,
 * so each pair must run in that order. Typing and tapping keep the field and grid in step, and the
 * pay button prefers a typed amount over the grid selection after checking it against the model's
 * limits.
 */
package com.baidu.platformsdk.pay.channel.paymode;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.dialog.PayContentPage;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.widget.AmountGridLayout;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class AmountPayView extends PayContentPage {

    /**
     * Same object passed to the superclass, kept with its concrete type for the amount lists and
     * limits.
     */
    private PayModel model;

    private EditText amountInput;
    private AmountGridLayout amountPanel;
    private Button payButton;
    /**
     * Display labels for the grid; label i is shown for model.amountValues entry i.
     */
    private String[] amountLabels;

    /**
     * Only one of the two tip views is bound, chosen by useSingleLayout in bindContent.
     */
    private TextView outMoneyTip;
    private TextView paymodeOutMoneyTip;

    public AmountPayView(ControllerManager manager, PayModel paymodel) {
        super(manager, paymodel);
        model = paymodel;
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
    public void initContent(ViewGroup paymodeBodyLayout) {
        amountInput = (EditText) paymodeBodyLayout
                .findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_et_othermoney", "id"));
        amountPanel = (AmountGridLayout) paymodeBodyLayout
                .findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_line_feed_panel", "id"));
        payButton = (Button) paymodeBodyLayout
                .findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_btn_pay", "id"));
        TextView tvRate = (TextView) paymodeBodyLayout
                .findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_tip_select_content", "id"));
        tvRate.setText(String.format(ResourceUtils.getStringResource(model.getAppContext(),
                "bdp_paycenter_exchange_ratio"), model.payInfo.count, model.payInfo.subtitle));
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String customAmount = s.toString().trim();
                if (TextUtils.isEmpty(customAmount)) {
                    // An empty field falls back to highlighting the first preset.
                    amountPanel.setViewClickBg(0);
                } else {
                    // Drops one leading zero. setText fires this watcher again, so "007" becomes
                    // "07" and then "7", while "0.5" becomes ".5", which still parses as 0.5.
                    if (s.toString().startsWith("0")) {
                        amountInput.setText(s.toString().subSequence(1, s.toString().length()));
                    } else {
                        try {
                            float amountValue = Float.parseFloat(s.toString());
                            // Highlights the preset equal to the typed amount, e.g. 6 matches a
                            // 600 entry; findAmountLabel gives -1 when none matches.
                            amountPanel.setViewClickBg(model.findAmountLabel(amountValue));
                        } catch (Exception e) {
                            // Text that is not a number is cleared, and a toast tells the user to
                            // enter digits only.
                            amountInput.setText("");
                            PayTextStyler.showStringToast(activity, "bdp_paycenter_pay_money_only_number");
                        }
                    }
                }
            }
        });
        // 添加所有面额view到amountPanel
        if (amountLabels.length > 0) {
            for (int i = 0; i < amountLabels.length; i++) {
                TextView tvAmount = (TextView) inflater.inflate(
                        ResourceUtil.getResourceId(activity, "bdp_paycenter_item_game_amount", "layout"), null);
                tvAmount.setText(String.format(ResourceUtils.getStringResource(activity,
                        "bdp_paycenter_pay_money_unit"), amountLabels[i]));
                tvAmount.setTextColor(0xFF333333);
                tvAmount.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        amountPanel.setViewClickBg(v);
                        // Tapping a preset rewrites a non-empty field to that preset's label, so a
                        // stale typed value can't win on pay; an empty field stays empty and the
                        // grid selection is used.
                        if (!TextUtils.isEmpty(amountInput.getText().toString())) {
                            amountInput.setText(amountLabels[amountPanel.getSelectIndex()] + "");
                        }
                    }
                });
                amountPanel.addView(tvAmount);
            }
            // Starts with the first preset selected.
            amountPanel.setViewClickBg(0);

        } else {
            // With no labels the grid is hidden and no selection is set here.
            amountPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onContentBuilt() {
        // The tip shows model.maxAmount, which setAmounts has already passed through
        // MoneyUtils.limitAmount.
        String strLimitTip = String.format(
                ResourceUtils.getStringResource(activity, "bdp_paycenter_pay_big_tips"),
                MoneyUtils.formatMoney(model.maxAmount));
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableClickBriefly(v);
                String typedAmount = amountInput.getText().toString().trim();
                // With no typed amount, the preset under the grid selection is sent as is,
                // skipping the limit checks.
                if (TextUtils.isEmpty(typedAmount)) {
                    model.notifyAmountSelected(amountForIndex(amountPanel.getSelectIndex()));
                    return;
                }
                try {
                    float customAmount = Float.parseFloat(typedAmount);
                    if (isAmountValid(customAmount)) {
                        // Converts yuan to 0.01 yuan units, rounded, e.g. 12.5 becomes 1250.
                        model.notifyAmountSelected(MoneyUtils.yuanToFen(customAmount));
                    }
                } catch (Exception e) {
                    // A typed value that fails to parse is cleared instead of being sent.
                    amountInput.setText("");
                    PayTextStyler.showStringToast(activity, "bdp_paycenter_pay_money_only_number");
                }
            }
        });

        // In the single layout the tip gets its text but is hidden.
        if (useSingleLayout) {
            paymodeOutMoneyTip.setText(strLimitTip);
            paymodeOutMoneyTip.setVisibility(View.GONE);
        } else {
            outMoneyTip.setText(strLimitTip);
        }
    }

    @Override
    public void beforeBuild() {
        amountLabels = model.amountLabels;
    }
    
    @Override
    public void bindContent(ViewGroup cardLayout) {
        if (useSingleLayout) {
            paymodeOutMoneyTip = (TextView) cardLayout.findViewById(ResourceUtil.getResourceId(activity,
                    "bdp_paycenter_paymode_tv_out_money_tip", "id"));
            ((TextView) cardLayout.findViewById(ResourceUtil.getResourceId(activity,
                    "bdp_paycenter_tv_out_money_tip", "id"))).setVisibility(View.GONE);
        } else {
            outMoneyTip = (TextView) cardLayout.findViewById(ResourceUtil.getResourceId(activity,
                    "bdp_paycenter_tv_out_money_tip", "id"));
            outMoneyTip.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 when the model has no amount list, so a pay tap then reports a zero amount.
     */
    private long amountForIndex(int index) {
        return model.amountValues == null || model.amountValues.isEmpty() ? 0 : model.amountValues.get(index);
    }

    /**
     * Each failing check shows its own toast and returns false, so nothing is sent. For example,
     * 12.5 becomes 1250 units and passes only if minAmount <= 1250 <= maxAmount.
     */
    private boolean isAmountValid(float customAmount) {
        // The fixed ceiling of 10000000 units is checked before the model's maxAmount and has its
        // own message.
        if (10000000 < MoneyUtils.yuanToFen(customAmount)) {
            PayTextStyler.showStringToast(activity, "bdp_paycenter_pay_upper_limit_tips2");
            return false;
        }
        if (MoneyUtils.yuanToFen(customAmount) > model.maxAmount) {
            String strAmountLimit = MoneyUtils.formatMoney(model.maxAmount);
            PayTextStyler.showToast(activity, String.format(
                    ResourceUtils.getStringResource(activity, "bdp_paycenter_pay_upper_limit_tips1"),
                    strAmountLimit));
            return false;
        }
        if (MoneyUtils.yuanToFen(customAmount) < model.minAmount) {
            String strAmountLimit = MoneyUtils.formatMoney(model.minAmount);
            PayTextStyler.showToast(activity, String.format(
                    ResourceUtils.getStringResource(activity, "bdp_paycenter_pay_lower_limit_tips1"),
                    strAmountLimit));
            return false;
        }
        return true;
    }

}
