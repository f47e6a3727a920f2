/*
 * Builds the voucher-aware cashier body. It inflates a layout, fills up to two quick payment slots
 * from the cashier page's channel list, and shows the amount still owed after voucher and bean
 * deduction. The constructor takes a shared VoucherPayController and its VoucherPayState from the
 * CashierPage. setCurrentVoucher, the bean toggle and the slot clicks each change that state or
 * the chosen channel, then call refreshAmount, which recomputes the deduction, redraws the money
 * text and enables or greys the slots. The pay button reads the same state to pick voucher
 * payment, the confirm callback, or a channel pay flow, and selection and close events are
 * forwarded to the SelectCallback given at construction.
 */
package com.baidu.platformsdk.pay.voucher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.cashier.PayBodyView;
import com.baidu.platformsdk.pay.paymethod.ChannelIcons;
import com.baidu.platformsdk.pay.paymethod.PayChannelManager;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannels;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.channel.flow.PayFlowManager;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.pay.model.LabelValue;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.model.PayVersion;
import com.baidu.platformsdk.pay.order.Voucher;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ClickThrottle;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

/**
 * Holds its widgets in a separately inflated tree returned by getView(), not as children of this
 * LinearLayout. Implements SelectCallback only to pass events through to the caller's callback.
 */
public final class FixAccountView extends LinearLayout implements View.OnClickListener, PayBodyView.SelectCallback {
    /**
     * Channel list shared with the page's PayChannelManager. Index 0 seeds the first slot and
     * index 1 the second.
     */
    private List<PayChannel> channels;
    private Context context;
    /**
     * Channel the pay button uses. It is set only by setCurrentChannel, so it stays null until a
     * non-null channel has been selected.
     */
    private PayChannel currentChannel;
    /**
     * Channel shown in the second slot. It is set once in the constructor and stays null when
     * fewer than two channels exist.
     */
    private PayChannel backupChannel;
    /**
     * Channel shown in the first slot. It starts as channels.get(0), but setCurrentChannel
     * replaces it with any chosen channel that matches neither slot.
     */
    private PayChannel selectedChannel;
    private Voucher currentVoucher;
    /**
     * Enabled state from the previous setPayChannelEnable call. It starts false, so the first
     * enable triggers selectDefaultMode.
     */
    private boolean lastEnabled = false;
    private CheckBox beanCheck;
    private View beanDottedLine;
    private TextView beanContent;
    private View beanLayout;
    private LinearLayout channelLayout;
    private PayChannelManager channelList;
    private View firstMode;
    private View secondMode;
    private View moreMode;
    private View firstModeBg;
    private View secondModeBg;
    private TextView firstModeText;
    private ImageView firstModeIcon;
    private ImageView firstModeSelect;
    private TextView secondModeText;
    private ImageView secondModeIcon;
    private ImageView secondModeSelect;
    private TextView moreModeText;
    private Button payButton;
    private ImageView firstModeMark;
    private ImageView secondModeMark;
    private TextView goodsName;
    private TextView payMoney;
    private TextView bankMoney;
    private TextView voucherReduce;
    private View voucherLayout;
    private BaseController sdkContext;
    private PayBodyView.SelectCallback listener;
    private CashierPage payRequest;
    private VoucherPayController payManager;
    /**
     * Shared amount state (total, voucher amount, deduction, balance) that refreshAmount and the
     * pay button read.
     */
    private VoucherPayState payState;
    View view;

    /**
     * The context field is only assigned inside initViews(), so initViews() must run before any
     * use of this.context below, such as the amount text.
     */
    public FixAccountView(Context context, BaseController controller, CashierPage request, PayBodyView.SelectCallback callback) {
        super(context);
        sdkContext = controller;
        payRequest = request;
        // The controller and its state are taken from the request before initViews runs, because
        // initViews writes the deduction flag into payState.
        payManager = payRequest.payData;
        listener = callback;
        payState = payManager.state;

        DeviceUtils.init(getContext());
        // Inflated with a null parent, so the tree is not attached to this view. Callers reach it
        // through getView().
        view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "bdp_paycenter_view_fix_account_new", "layout"), null);
        initViews();

        // Goods name and total are filled only when the request reports an active channel.
        // Otherwise the layout's own text stays.
        if (payRequest.hasActiveChannel()) {
            goodsName.setText(payRequest.paymentState.subtitle);
            payMoney.setText(String.format(ResourceUtils.getStringResource(this.context,
                    "bdp_paycenter_order_list_recharge_money"),
                    MoneyUtils.formatMoney(payRequest.paymentState.totalPriceCent)));
        }

        channelList = payRequest.channelController;
        channels = channelList.channels;

        // Slot layout by channel count: 0 hides all three slots, 1 hides the second and "more"
        // slots, 2 hides only "more", and 3 or more shows all three. For example, with 2 channels
        // both quick slots show and "more" is gone.
        if (!channels.isEmpty()) {
            // 使用第一个渠道作为默认方式
            selectedChannel = channels.get(0);
            if (selectedChannel != null) {
                // A nonzero type gets a corner mark image. Type 0 leaves the mark at its layout
                // default.
                if (selectedChannel.type != 0) {
                    firstModeMark.setImageResource(ChannelIcons.getMarkResId(getContext(), selectedChannel));
                    firstModeMark.setVisibility(View.VISIBLE);
                }
                firstModeIcon.setImageResource(ResourceUtil.getResourceId(this.context, ChannelIcons.getIconName(selectedChannel.code), "drawable"));
                firstModeText.setText(selectedChannel.name);
            }
            if (channels.size() > 1) {
                backupChannel = channels.get(1);
                if (backupChannel != null) {
                    if (backupChannel.type != 0) {
                        secondModeMark.setImageResource(ChannelIcons.getMarkResId(getContext(), backupChannel));
                        secondModeMark.setVisibility(View.VISIBLE);
                    }
                    secondModeIcon.setImageResource(ResourceUtil.getResourceId(this.context, ChannelIcons.getIconName(backupChannel.code), "drawable"));
                    secondModeText.setText(backupChannel.name);
                }
            } else {
                secondMode.setVisibility(View.GONE);
            }
            if (channels.size() < 3) {
                moreMode.setVisibility(View.GONE);
            }
        } else {
            firstMode.setVisibility(View.GONE);
            secondMode.setVisibility(View.GONE);
            moreMode.setVisibility(View.GONE);
        }

        // Selects the first slot before the first refreshAmount. If the remaining amount is
        // positive, setPayChannelEnable then runs selectDefaultMode a second time, because
        // lastEnabled starts false.
        selectDefaultMode();
        refreshAmount();
    }

    /**
     * Looks up every widget by resource name through ResourceUtil and wires the click handlers. It
     * needs view to be inflated already, since every lookup goes through it.
     */
    private void initViews() {
        // Resources here resolve against the controller's app context. The bean widgets further
        // down use the view's own context instead.
        context = sdkContext.getAppContext();

        goodsName = (TextView) view.findViewById(ResourceUtil.getResourceId(context,
                "bdp_paycenter_tv_goods_namenumber", "id"));

        payMoney = (TextView) view.findViewById(ResourceUtil.getResourceId(context,
                "bdp_paycenter_tv_pay_money", "id"));

        payButton = (Button) view.findViewById(ResourceUtil.getResourceId(context,
                "bdp_btn_pay", "id"));

        // This handler decides between three outcomes from payState. Example: amount 1000, voucher
        // 300, beans 700 gives 1000 - 300 - 700 = 0, so the account balance pays the 700 instead
        // of a channel. With voucher 1000 or more, the voucher alone pays.
        payButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                long amount = payState.totalAmount;
                long voucherAmount = payState.voucherAmount;
                long beanAmount = payState.deduction;
                if (voucherAmount >= amount) {
                    // 代金券全额支付，调用voucherPay
                    Voucher voucher = payState.selectedVoucher;
                    payManager.startVoucherPay(voucher);
                } else if ((amount - voucherAmount - beanAmount) <= 0) {
                    // 代金券与百度币抵扣已覆盖全额
                    payManager.getCallback().onConfirm();
                } else {
                    // 使用当前选中的渠道发起支付
                    CashierPage page = payRequest;
                    PayChannel channel = currentChannel;
                    // The channel share of the order is set to the remaining amount before the
                    // channel test. So it is updated even when the FreeBaiduBean channel then
                    // skips the flow.
                    page.paymentState.channelPayCent = page.payData.state.getRemainingAmount();
                    // When the current channel matches FreeBaiduBean, this branch does nothing at
                    // all: no flow, no toast, no saved preference.
                    if (!PayChannels.matchesChannel("FreeBaiduBean", channel)) {
                        VoucherPayController controller = page.payData;
                        // Remaining is read before applySelectedVoucher(), and that earlier value
                        // is what setAmount receives below.
                        long remaining = controller.state.getRemainingAmount();
                        LabelValue options = page.payFlowEvent;
                        controller.applySelectedVoucher();
                        PayFlowManager flowManager = page.payFlowCenter;
                        PayDetail order = page.paymentState;
                        ActionList config = controller.getPayData();
                        boolean useDeduction = controller.hasDeduction();
                        // The deduction parameter exists only when hasDeduction() is true.
                        // Otherwise the flow gets null.
                        PayVersion deduction = controller.hasDeduction()
                                ? new PayVersion("1", controller.state.deduction) : null;
                        ControllerManager manager = controller.host;
                        // An unsupported order or channel does nothing and shows no toast. The
                        // toast below appears only when the channel is supported but no
                        // factory is registered for its code.
                        if (PayFlowManager.canPay(order, channel, manager)) {
                            PayFlowManager.ChannelFactory factory = PayFlowManager.factories.get(channel.code);
                            if (factory != null) {
                                // A fresh flow is built for each tap. All of its fields are set
                                // before startPay(), and the flow manager learns of it only after
                                // startPay() has been called.
                                PayFlow flow = factory.createFlow();
                                flow.context = manager;
                                flow.payInfo = order;
                                flow.setChannelGroup(channel);
                                flow.payCallbacks = config;
                                flow.payOptions = options;
                                flow.flowManager = flowManager;
                                flow.pendingFlag = useDeduction;
                                flow.payLimits = deduction;
                                flow.setAmount(remaining);
                                flow.startPay();
                                flowManager.setFlow(flow);
                                // 记录最近使用的支付渠道
                                if (!PayChannels.matchesChannel("FreeBaiduBean", channel)) {
                                    // Stores the channel code under "lpcg" in the private
                                    // "bdp_pref" file. commit() writes it synchronously on this
                                    // thread.
                                    SharedPreferences.Editor editor = manager.activity
                                            .getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
                                    editor.putString("lpcg", channel.code);
                                    editor.commit();
                                }
                                // Returns here so that the unsupported-version toast below appears
                                // only when no factory was found.
                                return;
                            }
                            PayTextStyler.showStringToast(manager.activity, "bdp_paycenter_tips_un_opay_channel_version");
                        }
                    }
                }
            }
        });

        bankMoney = (TextView) view.findViewById(ResourceUtil.getResourceId(context,
                "bd_payment_bankmoney", "id"));

        voucherLayout = view.findViewById(ResourceUtil.getResourceId(context, "bdp_voucher_layout", "id"));
        // Tapping the voucher row calls onCloseRequested on the caller's callback. This view does
        // no voucher handling itself.
        voucherLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onCloseRequested();
            }
        });

        firstMode = view.findViewById(ResourceUtil.getResourceId(context, "bdp_paymod_first", "id"));
        // Tapping the first slot reselects selectedChannel and recomputes amounts. While the slots
        // are disabled it gets no clicks, because setPayChannelEnable clears clickability.
        firstMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDefaultMode();
                refreshAmount();
            }
        });

        secondMode = view.findViewById(ResourceUtil.getResourceId(context, "bdp_paymod_second", "id"));
        secondMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The second slot selects backupChannel. The indicators are set again here after
                // setCurrentChannel() has set them.
                setCurrentChannel(backupChannel);
                firstModeSelect.setImageResource(ResourceUtil.getResourceId(context,
                        "bd_pay_mode_unselect", "drawable"));
                secondModeSelect.setImageResource(ResourceUtil.getResourceId(context,
                        "bd_pay_mode_selected", "drawable"));
                refreshAmount();
            }
        });

        moreMode = view.findViewById(ResourceUtil.getResourceId(context, "bdp_paymod_more", "id"));
        // The "more" entry sends the current channel to the callback's onModeSelected. A channel
        // picked there can come back through setCurrentChannel.
        moreMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onModeSelected(currentChannel);
            }
        });

        firstModeText = (TextView) firstMode.findViewById(ResourceUtil.getResourceId(
                context, "bdp_tv_payment_text", "id"));
        firstModeIcon = (ImageView) firstMode.findViewById(ResourceUtil.getResourceId(
                context, "bdp_iv_payment_icon", "id"));
        firstModeSelect = (ImageView) firstMode.findViewById(ResourceUtil
                .getResourceId(context, "bdp_iv_paymod_icon_select", "id"));
        firstModeBg = firstMode.findViewById(ResourceUtil.getResourceId(context, "bdp_rl_paymod_bg",
                "id"));
        firstModeMark = (ImageView) firstMode.findViewById(ResourceUtil.getResourceId(context,
                "bdp_paycenter_iv_payment_ic_mark", "id"));

        secondModeText = (TextView) secondMode.findViewById(ResourceUtil.getResourceId(
                context, "bdp_tv_payment_text", "id"));
        secondModeIcon = (ImageView) secondMode.findViewById(ResourceUtil.getResourceId(
                context, "bdp_iv_payment_icon", "id"));
        secondModeSelect = (ImageView) secondMode
                .findViewById(ResourceUtil.getResourceId(context, "bdp_iv_paymod_icon_select", "id"));
        secondModeBg = secondMode.findViewById(ResourceUtil.getResourceId(context, "bdp_rl_paymod_bg", "id"));
        secondModeMark = (ImageView) secondMode.findViewById(ResourceUtil.getResourceId(context,
                "bdp_paycenter_iv_payment_ic_mark", "id"));

        // The "more" slot is an entry point, not a selectable channel, so its selection indicator
        // is hidden and its background made transparent.
        moreMode.findViewById(ResourceUtil.getResourceId(context, "bdp_iv_paymod_icon_select", "id"))
                .setVisibility(View.INVISIBLE);
        moreMode.findViewById(ResourceUtil.getResourceId(context, "bdp_rl_paymod_bg", "id"))
                .setBackgroundResource(ResourceUtil.getResourceId(context, "bdp_transparent", "color"));

        moreModeText = (TextView) moreMode.findViewById(ResourceUtil.getResourceId(context, "bdp_tv_payment_text", "id"));
        // TextView.setText(int) treats the looked-up id as a string resource and loads its text.
        moreModeText.setText(ResourceUtil.getResourceId(context, "bdp_paycenter_recommend_pay_other_mode_select", "string"));

        channelLayout = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(context,
                "bdp_pay_channel_layout", "id"));
        voucherReduce = (TextView) view.findViewById(ResourceUtil.getResourceId(context,
                "bdp_voucher_reduce", "id"));

        beanLayout = view.findViewById(ResourceUtil.getResourceId(getContext(), "bdp_baidu_bean_layout", "id"));
        beanLayout.setOnClickListener(this);
        beanCheck = (CheckBox) view.findViewById(ResourceUtil.getResourceId(getContext(), "bdp_baidu_bean_check",
                "id"));
        // The check box gets this listener and is then made non-clickable, so it does not toggle
        // itself on touch. The toggle happens in onClick, which calls toggle() directly.
        beanCheck.setOnClickListener(this);
        // Bean deduction starts on, both in the check box and in payState. The first refreshAmount
        // in the constructor therefore already subtracts beans.
        beanCheck.setChecked(true);
        beanCheck.setClickable(false);
        payState.setDeductionEnabled(true);
        beanContent = (TextView) view.findViewById(ResourceUtil.getResourceId(getContext(),
                "bdp_baidu_bean_content", "id"));
        beanDottedLine = view.findViewById(ResourceUtil.getResourceId(getContext(),
                "bdp_baidu_bean_dotted_line", "id"));
    }

    /**
     * Marks the first slot as chosen. The indicator calls repeat what setCurrentChannel already
     * set for a channel in the first slot, and they still mark the first slot when selectedChannel
     * is null and setCurrentChannel returns early.
     */
    private void selectDefaultMode() {
        setCurrentChannel(selectedChannel);
        firstModeSelect.setImageResource(ResourceUtil.getResourceId(context, "bd_pay_mode_selected", "drawable"));
        secondModeSelect.setImageResource(ResourceUtil.getResourceId(context, "bd_pay_mode_unselect", "drawable"));
    }

    @Override
    public void onClick(View v) {
        // ClickThrottle drops rapid repeat taps before any state changes.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }

        // The bean row and its check box share one path: flip the box, copy its checked state into
        // payState, then recompute the amounts.
        if (v == beanLayout || v == beanCheck) {
            beanCheck.toggle();
            if (beanCheck.isChecked()) {
                payState.setDeductionEnabled(true);
            } else {
                payState.setDeductionEnabled(false);
            }
            refreshAmount();
        }
    }

    /**
     * Returns the tree inflated in the constructor, which holds every widget this class drives.
     */
    public View getView() {
        if (view == null) {
            initViews();
        }
        return view;
    }

    @Override
    public void onCloseRequested() {
        listener.onCloseRequested();
    }

    @Override
    public void onModeSelected(PayChannel group) {
        listener.onModeSelected(group);
    }

    @Override
    public void onVoucherSelected(Voucher voucher, PayChannel group) {
        listener.onVoucherSelected(voucher, group);
    }

    public PayChannel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * A null group is ignored and changes nothing, currentChannel included. Codes are matched
     * against the first slot, then the second. Any other channel takes over the first slot, so a
     * channel picked from "more" replaces channels.get(0) in the first slot until another one
     * replaces it.
     */
    public void setCurrentChannel(PayChannel group) {
        if (group == null) {
            return;
        }
        // Equality is by channel code, not by object, so a different PayChannel instance with the
        // same code still maps to its slot.
        if (selectedChannel.code.equals(group.code)) {
            firstModeSelect.setImageResource(ResourceUtil.getResourceId(context, "bd_pay_mode_selected", "drawable"));
            secondModeSelect.setImageResource(ResourceUtil.getResourceId(context, "bd_pay_mode_unselect", "drawable"));
        } else if (backupChannel.code.equals(group.code)) {
            firstModeSelect.setImageResource(ResourceUtil.getResourceId(context, "bd_pay_mode_unselect", "drawable"));
            secondModeSelect.setImageResource(ResourceUtil.getResourceId(context, "bd_pay_mode_selected", "drawable"));
        } else {
            selectedChannel = group;
            if (selectedChannel.type != 0) {
                firstModeMark.setImageResource(ChannelIcons.getMarkResId(getContext(), group));
                firstModeMark.setVisibility(View.VISIBLE);
            }
            firstModeIcon.setImageResource(ResourceUtil.getResourceId(context, ChannelIcons.getIconName(group.code), "drawable"));
            firstModeText.setText(group.name);

            firstModeSelect.setImageResource(ResourceUtil.getResourceId(context, "bd_pay_mode_selected", "drawable"));
            secondModeSelect.setImageResource(ResourceUtil.getResourceId(context, "bd_pay_mode_unselect", "drawable"));

            // Only the second slot's background is cleared here. The first slot's background is
            // not changed on this path.
            secondModeBg.setBackgroundResource(ResourceUtil.getResourceId(context, "bdp_transparent", "color"));
        }

        // currentChannel ends as the passed group when it is non-null. The pay button uses currentChannel.
        currentChannel = group;
        // Mirrors the choice into the page's PayChannelManager so other parts of the page see the
        // same selection.
        channelList.selectedChannel = group;
    }

    public Voucher getCurrentVoucher() {
        return currentVoucher;
    }

    /**
     * Shows the chosen voucher and records its kind in payState.discountRate: 1 for an AMOUNT
     * voucher, 2 for any other kind, 0 for none. It ends with refreshAmount, so the remaining
     * amount follows the new voucher.
     */
    public void setCurrentVoucher(Voucher voucher) {
        this.currentVoucher = voucher;
        if (currentVoucher != null) {
            voucherReduce.setText(String.format(ResourceUtils.getStringResource(context, "bdp_paycenter_pay_voucher_reduce"),
                    String.format("%.2f", currentVoucher.amount)));
            if (currentVoucher.kind == Voucher.Type.AMOUNT) {
                payState.discountRate = 1;
            } else {
                payState.discountRate = 2;
            }
        } else {
            voucherReduce.setText(ResourceUtils.getStringResource(context, "bdp_paycente_voucher_no_use"));
            payState.discountRate = 0;
        }

        if (payRequest != null && payRequest.paymentState != null
                && "true".equals(payRequest.paymentState.iconUrl)) {
            voucherLayout.setVisibility(GONE);
        }

        if (payRequest != null && payRequest.payAction != null) {
            List<?> vouchers = payRequest.payAction.items;
            // When the request lists no voucher items, the text set above is replaced by "无可用" in
            // grey, whichever voucher was passed.
            if (vouchers == null || vouchers.isEmpty()) {
                voucherReduce.setText("无可用");
                voucherReduce.setTextColor(getContext().getResources().getColor(
                        ResourceUtil.getResourceId(getContext(), "bd_color_999999", "color")));
            }
            // The bean row is shown only when the bean balance is positive.
            if (payState.balance <= 0) {
                beanLayout.setVisibility(GONE);
            } else {
                beanLayout.setVisibility(VISIBLE);
            }
        }

        refreshAmount();
    }

    /**
     * refreshDeduction() must run first so the remaining amount and deduction text reflect the
     * current bean flag and voucher. A remaining amount of exactly 0 greys out the channel slots.
     * Any other value enables them.
     */
    public void refreshAmount() {
        payState.refreshDeduction();

        long remaining = payState.getRemainingAmount();
        bankMoney.setText(MoneyUtils.formatMoney(remaining));
        if (remaining == 0) {
            setPayChannelEnable(false);
        } else {
            setPayChannelEnable(true);
        }

        String balanceStr = MoneyUtils.formatMoneyShort(payState.balance);
        String deductionStr = MoneyUtils.formatMoney(payState.deduction);
        // Bean line format: "¥ " followed by the deduction, then the balance and "可用" in
        // parentheses. The two values use different MoneyUtils formatters.
        beanContent.setText("¥ " + deductionStr + " (" + balanceStr + "可用)");
    }

    /**
     * Switches both quick slots between normal and greyed looks. Greying swaps each icon for the
     * drawable named with a "_gray" suffix, greys the text, clears both indicators and clears both
     * backgrounds. Enabling restores icons and dark text but leaves the backgrounds alone.
     */
    private void setPayChannelEnable(boolean enabled) {
        if (enabled) {
            if (selectedChannel != null) {
                firstModeIcon.setImageResource(ResourceUtil.getResourceId(context, ChannelIcons.getIconName(selectedChannel.code), "drawable"));
                firstModeText.setTextColor(Color.parseColor("#333333"));
            }
            if (backupChannel != null) {
                secondModeIcon.setImageResource(ResourceUtil.getResourceId(context, ChannelIcons.getIconName(backupChannel.code), "drawable"));
                secondModeText.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            if (selectedChannel != null) {
                firstModeIcon.setImageResource(ResourceUtil.getResourceId(context, ChannelIcons.getIconName(selectedChannel.code) + "_gray", "drawable"));
                firstModeText.setTextColor(Color.parseColor("#CCCCCC"));
            }
            if (backupChannel != null) {
                secondModeIcon.setImageResource(ResourceUtil.getResourceId(context, ChannelIcons.getIconName(backupChannel.code) + "_gray", "drawable"));
                secondModeText.setTextColor(Color.parseColor("#CCCCCC"));
            }

            firstModeSelect.setImageResource(ResourceUtil.getResourceId(context, "bd_pay_mode_unselect", "drawable"));
            firstModeBg.setBackgroundResource(ResourceUtil.getResourceId(context, "bdp_transparent", "drawable"));

            secondModeSelect.setImageResource(ResourceUtil.getResourceId(context, "bd_pay_mode_unselect", "drawable"));
            secondModeBg.setBackgroundResource(ResourceUtil.getResourceId(context, "bdp_transparent", "drawable"));
        }

        // Only a change from disabled to enabled reselects the first slot. For example, remaining
        // going from 0 to 500 restores the first-slot indicator that greying had cleared, while
        // 500 to 300 leaves the current choice alone.
        if (!lastEnabled && enabled) {
            selectDefaultMode();
        }

        lastEnabled = enabled;
        // The three slots become clickable only while enabled. The pay button's clickability is
        // never changed here.
        firstMode.setClickable(enabled);
        secondMode.setClickable(enabled);
        moreMode.setClickable(enabled);
    }

}
