/*
 * Content page of the balance channel, with two modes chosen by payInfo.isBeanPay. Bean pay shows
 * a fixed price and the balance left after paying. The other mode shows an exchange tip and a free
 * amount field that has leading zeros stripped. initContent fetches only the views of the current
 * mode. onContentBuilt uses those fields to wire the pay button and fill the texts, so it depends
 * on initContent having run first. Pay clicks go to channel.submitAmount after local checks, and
 * notice codes from the superclass refresh the notice view when one exists.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.dialog.PayContentPage;
import com.baidu.platformsdk.pay.marquee.NoticeView;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class BalancePayView extends PayContentPage {
    private TextView titleView;
    private TextView coinView;
    /**
     * Package-visible so AmountTextWatcher can rewrite the text. It is set only in the non-bean
     * mode.
     */
    EditText amountInput;
    private Button payButton;

    private BalancePayChannel channel;
    /**
     * tipView and amountInput exist only in the non-bean mode, needPayView and balanceView only in
     * bean mode; the others stay null.
     */
    private TextView tipView;
    private TextView needPayView;
    private TextView balanceView;

    private NoticeView noticeView;

    public BalancePayView(ControllerManager controller, BalancePayChannel channel) {
        super(controller, channel);
        this.channel = channel;
    }

    @Override
    public int singleLayoutId() {
        // Same layout in both modes, unlike multiLayoutId, which switches on isBeanPay.
        return ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_body_landscape_kucoin", "layout");
    }

    @Override
    public int multiLayoutId() {
        int layoutId = ResourceUtil.getResourceId(activity,
                channel.payInfo.isBeanPay ? "bdp_paycenter_pay_body_bean_fix"
                        : "bdp_paycenter_pay_body_bean_nofix", "layout");
        return layoutId;
    }

    @Override
    public void initContent(ViewGroup parent) {
        payButton = (Button) parent.findViewById(
                ResourceUtil.getResourceId(activity, "bdp_paycenter_btn_pay", "id"));
        titleView = (TextView) parent.findViewById(
                ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_account_name", "id"));
        coinView = (TextView) parent.findViewById(
                ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_account_balance", "id"));

        // Views of the other mode stay null, so later code checks isBeanPay before touching them.
        if (channel.payInfo.isBeanPay) {
            needPayView = (TextView) parent.findViewById(ResourceUtil.getResourceId(activity,
                    "bdp_paycenter_tv_need_pay_number", "id"));
            balanceView = (TextView) parent.findViewById(ResourceUtil.getResourceId(activity,
                    "bdp_paycenter_tv_pay_after_balance", "id"));
        } else {
            tipView = (TextView) parent.findViewById(ResourceUtil.getResourceId(activity,
                    "bdp_paycenter_tv_tip_select_content", "id"));
            amountInput = (EditText) parent.findViewById(ResourceUtil.getResourceId(activity,
                    "bdp_paycenter_et_money", "id"));
        }
    }

    @Override
    public void onContentBuilt() {
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Blocks rapid repeat taps before any check runs.
                disableClickBriefly(view);
                if (channel.payInfo.isBeanPay) {
                    // Bean pay has a fixed price, so 0 is submitted and reaches the callback as 0
                    // cents.
                    channel.submitAmount(0f);
                } else {
                    String money = amountInput.getText().toString().trim();
                    if (TextUtils.isEmpty(money)) {
                        PayTextStyler.showStringToast(activity, "bdp_paycenter_tip_input_error_amount");
                    } else {
                        try {
                            // Non-numeric text such as "1a" throws here. The catch clears the
                            // field and shows the number-only toast.
                            float amount = Float.parseFloat(money);
                            // Both sides are compared in cents; the typed amount is rounded to the
                            // cent, as submitAmount sends it.
                            boolean balanceEnough = MoneyUtils.yuanToFen(amount) <= MoneyUtils.calculatePayAmount(channel.balance);
                            // Example: with a balance of 150 cents, typing "2" gives 200 > 150, so
                            // the toast shows and nothing is submitted, while "1.5" gives 150 and
                            // passes.
                            if (!balanceEnough) {
                                PayTextStyler.showStringToast(activity, "bdp_paycenter_tip_balance_unenough");
                                return;
                            }
                            channel.submitAmount(amount);
                        } catch (Exception e) {
                            amountInput.setText("");
                            PayTextStyler.showStringToast(activity, "bdp_paycenter_pay_money_only_number");
                            return;
                        }
                    }
                }
            }
        });

        // 账户名与余额 (titleView/coinView 在 initContent 中取得)
        titleView.setText(channel.label);
        // Formats the balance amount and appends the coin unit from string resources.
        CharSequence balanceStr = MoneyUtils.formatMoney(MoneyUtils.calculatePayAmount(channel.balance)) +
                ResourceUtils.getStringResource(channel.getAppContext(), "bdp_paycenter_coin_unit");
        if (balanceStr != null) {
            coinView.setText(balanceStr);
        }
        if (!channel.payInfo.isBeanPay) {
            // The resource is a format string filled with the pay type name, payInfo.count and
            // payInfo.subtitle, in that order.
            String tip = String.format(ResourceUtils.getStringResource(channel.getAppContext(),
                    "bdp_paycenter_exchange_ratio_unit"),
                    channel.getPayTypeName(),
                    channel.payInfo.count,
                    channel.payInfo.subtitle);
            tipView.setText(tip);
            amountInput.addTextChangedListener(new AmountTextWatcher(this));
        } else {
            String payTip = String.format(ResourceUtils.getStringResource(activity,
                    "bdp_paycenter_pay_need_pay_number"),
                    MoneyUtils.formatMoney(channel.payInfo.totalPriceCent),
                    channel.getPayTypeName());
            needPayView.setText(payTip);
            // Decides between showing the balance left after paying and the not-enough notice,
            // which also disables paying.
            boolean balanceEnough = MoneyUtils.hasEnoughBalance(channel.balance,
                    channel.payInfo.totalPriceCent);
            if (balanceEnough) {
                String payAfterBalance = String.format(
                        ResourceUtils.getStringResource(activity,
                                "bdp_paycenter_pay_pay_after_balance"),
                        channel.getPayTypeName(),
                        MoneyUtils.formatMoney(MoneyUtils.calculatePayAmount(channel.balance) - channel.payInfo.totalPriceCent));
                // Bold runs from 6 plus the pay type name's length to the end. With a 3-character
                // name it covers index 9 onward, so changing the resource text shifts what is
                // bolded.
                PayTextStyler.setBoldSpan(balanceView, payAfterBalance,
                        6 + channel.getPayTypeName().length(), payAfterBalance.length());
            } else {
                String unenoughStr = ResourceUtils.getStringResource(activity, "bdp_paycenter_unenough_pay");
                PayTextStyler.setBoldSpan(balanceView, unenoughStr, 0, unenoughStr.length());
                // Removing the listener and disabling the button means a short balance cannot
                // reach submitAmount from this view.
                payButton.setOnClickListener(null);
                payButton.setEnabled(false);
            }
        }

        // The listener is never removed, so the scroll view is looked up and invalidated on every
        // layout pass of rootView.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int contentId = ResourceUtil.getResourceId(activity, "bdp_paycenter_sv_content", "id");
                ScrollView scrollView = (ScrollView) rootView.findViewById(contentId);
                scrollView.invalidate();
            }
        });
    }

    @Override
    public void beforeBuild() {
    }

    @Override
    public void bindContent(ViewGroup parent) {
    }

    @Override
    public void dispatchCode(int code) {
        super.dispatchCode(code);
        // Does nothing until noticeView is set. Codes 9998 and 9999 both refresh it, and other
        // codes only reach the superclass.
        if (noticeView == null) {
            return;
        }

        if (code == 9998) {
            noticeView.refresh();
        } else if (code == 9999) {
            noticeView.refresh();
        }
    }

    @Override
    public void dispatchError(int code) {
        super.dispatchError(code);
        // Errors get the superclass's error handling first and then the same code handling as
        // dispatchCode.
        this.dispatchCode(code);
    }
}
