/*
 * Runs the game-card payment flow on top of CashierDialog. It supplies two GameCardPayPage
 * variants: a single-layout page with a landscape outer layout and a multi-layout page. It answers
 * the pages' questions about card types, amounts, rates and input-length limits. Card types live
 * in items and their face amounts in amountLists, and both are addressed by the same item index.
 * When the dialog becomes visible it checks that items and payInfo are set and starts payment, or
 * shows an error toast and backs out. The page calls either showPayConfirm or submitPayment, and
 * both end by handing the card data to listener.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.dialog.CashierDialog;
import com.baidu.platformsdk.pay.dialog.ExtendDialog;
import com.baidu.platformsdk.pay.dialog.PayContentPage;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏点卡支付
 */
public final class GameCardChannel extends CashierDialog {
    /**
     * Order data, checked by isReady; the page reads its count and subtitle for the exchange-ratio
     * text.
     */
    PayDetail payInfo;
    /**
     * Receives the chosen card, amount, number and password; when null, submitPayment does
     * nothing.
     */
    CardPayCallback listener;

    /**
     * Card types; an index into this list is also used as the index into amountLists, so the two
     * must stay aligned.
     */
    List<PayChannelItem<?>> items;
    List<PayChannelItem<?>> extraItems;
    /**
     * Face amounts per card type; a null entry makes getAmount return 0 for every amount index of
     * that type.
     */
    List<List<Long>> amountLists;
    /**
     * Compared with face values in isAmountReached and with rate-scaled values in showPayConfirm
     * and getSelectableAmounts.
     */
    long threshold;

    /**
     * When true the page routes the pay button through showPayConfirm instead of submitting
     * directly.
     */
    boolean surplusMode;

    public GameCardChannel(final ControllerManager manager) {
        super(manager);
    }

    @Override
    public final ChildController createPrimaryPage(final ControllerManager manager) {
        // Uses the same content layout as the secondary page; only the single-layout flag and the
        // outer extra layout differ.
        final PayContentPage page = new GameCardPayPage(manager, this);
        page.useSingleLayout = true;
        page.extraLayoutId = ResourceUtil.getResourceId(context, "bdp_paycenter_layout_paymode_game_card_land", "layout");
        page.layoutResId = ResourceUtil.getResourceId(context, "bdp_paycenter_paycontent_card_game", "layout");
        return page;
    }

    @Override
    public final ChildController createSecondaryPage(final ControllerManager manager) {
        final PayContentPage page = new GameCardPayPage(manager, this);
        page.useSingleLayout = false;
        page.extraLayoutId = ResourceUtil.getResourceId(context, "bdp_paycenter_layout_paymode_game_card", "layout");
        page.layoutResId = ResourceUtil.getResourceId(context, "bdp_paycenter_paycontent_card_game", "layout");
        return page;
    }

    //---------------------------------------------------------------------------------------------
    /** 显示当次支付确认对话框. */
    final void showPayConfirm(final int item, final int amountIndex,
            final String cardNumber, final String cardPwd) {
        // Resolves to 0 when the amount index is past the end of that card's list.
        final long amount = getAmount(item, amountIndex);

        // 点击充值按钮
        final View.OnClickListener runListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The confirmation is closed before submitting, so it is gone when the listener
                // runs.
                dismissDialog();
                submitPayment(item, amountIndex, cardNumber, cardPwd);
            }
        };

        // 点击取消按钮
        final View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismissDialog();
            }
        };

        // 游戏币额度默认向下取整数
        final long gameCoin = (long) (amount * getRate(item));
        // Example: amount 5000, rate 0.8 and threshold 3000 give 4000 coins, so the pay dialog
        // shows 1000 as surplus. With threshold 4500 the bean dialog is used instead and shows
        // 4000 as the total.
        if (gameCoin >= threshold) {
            final long surplus = gameCoin - threshold;
            final String totalText = MoneyUtils.formatMoney(surplus);
            showPayDialog(ExtendDialog.CardType.GAME, MoneyUtils.formatMoney(amount),
                    MoneyUtils.formatMoney(threshold), totalText, buildRateTips(item),
                    runListener, cancelListener);
        } else {
            final String totalText = MoneyUtils.formatMoney((long) (amount * getRate(item)));
            showBeanDialog(ExtendDialog.CardType.GAME, MoneyUtils.formatMoney(amount),
                    MoneyUtils.formatMoney(threshold),
                    totalText, buildRateTips(item), runListener, cancelListener);
        }
    }

    /** 点击充值按钮确认支付. */
    final void submitPayment(final int item, final int amountIndex,
            final String cardNumber, final String cardPwd) {
        // Without a callback the confirmation just closes and nothing is sent.
        if (listener != null) {
            listener.onCardPayResult(getItem(item), getAmount(item, amountIndex),
                    cardNumber, cardPwd);
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public final void onVisibilityChanged(final boolean visible, final Bundle bundle) {
        super.onVisibilityChanged(visible, bundle);

        // 显示时即初始化
        if (visible) {
            // Used as the initializer each time the dialog is shown, so readiness is re-checked on
            // every display.
            onPayFinished();
        }
    }

    @Override
    public final void onPayFinished() {
        if (isReady()) {
            beginPayment();
        } else { // 缺少必须的支付参数时提示错误
            PayTextStyler.showStringToast(manager.activity, "bdp_paycenter_tips_paychannel_error");
            manager.onBackPressed(); // 退出支付操作
        }
    }

    //---------------------------------------------------------------------------------------------
    public final String getItemName(final int item) {
        return getItem(item).tag;
    }

    /**
     * Compares the face amount, not the rate-scaled coins, with threshold; an index past the list
     * end counts as 0.
     */
    public final boolean isAmountReached(final int item, final int amountIndex) {
        return getAmount(item, amountIndex) >= threshold;
    }

    private long getAmount(final int item, final int amountIndex) {
        // An item index outside amountLists throws here; only the amount index is bounds-checked,
        // and only on the upper side.
        final List<Long> longList = amountLists.get(item);
        long amount = 0;
        if (longList != null && amountIndex < longList.size()) {
            amount = longList.get(amountIndex);
        }
        return amount;
    }

    public final List<Integer> getCardNumberLimits(final int item) {
        // The number limit comes from cardNumberLengths and the password limit from passwordLengths. Both
        // are treated as lists of allowed input lengths.
        return getItem(item).value.cardNumberLengths;
    }

    public final List<Integer> getCardPwdLimits(final int item) {
        return getItem(item).value.passwordLengths;
    }

    /** 兑换比例提示文本. */
    private String buildRateTips(final int item) {
        final double rate = getRate(item);

        // Example: rate 0.8 gives left 0.2, so the tip receives "20%" then "80%"; intValue drops
        // any fraction of a percent.
        final double left = MoneyUtils.subtractMoney(1d, rate);
        final int leftRate = MoneyUtils.multiplyMoney(left, 100d).intValue();
        final int rightRate = MoneyUtils.multiplyMoney(rate, 100d).intValue();

        final String tip = ResourceUtils.getStringResource(getAppContext(),
                "bdp_paycenter_tip_pay_dialog_exchange_tips");
        return String.format(tip, leftRate + "%", rightRate + "%");
    }

    private double getRate(final int item) {
        return getItem(item).value.rate;
    }

    final PayChannelItem<GameCardConfig> getItem(final int item) {
        // The cast is unchecked, so a value that is not a GameCardConfig only fails where .value
        // is read as one.
        return (PayChannelItem<GameCardConfig>) items.get(item);
    }

    /**
     * Keeps, in list order, each amount whose rate-scaled value reaches threshold. For example,
     * amounts 1000 and 5000 at rate 0.5 with threshold 1000 keep only 5000. The product is not
     * truncated here as it is in showPayConfirm, and the result is an empty list when nothing
     * qualifies.
     */
    final List<Long> getSelectableAmounts(final PayChannelItem<?> chosen) {
        final List<Long> list = new ArrayList<>();
        final GameCardConfig config = (GameCardConfig) chosen.value;
        final List<Long> amountList = config.amounts;
        for (int i = 0; i < amountList.size(); i++) {
            if (amountList.get(i) * config.rate >= threshold) {
                list.add(amountList.get(i));
            }
        }
        return list;
    }

    //---------------------------------------------------------------------------------------------
    private boolean isReady() {
        // Only items and payInfo are checked. amountLists is not part of this test.
        return null != items && null != payInfo;
    }
}
