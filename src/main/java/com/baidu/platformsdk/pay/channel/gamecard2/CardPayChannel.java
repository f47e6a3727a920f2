/*
 * Prepares and drives a game-card payment. init filters a channel group's card types and their
 * face values against the order amount. The two page factories build CardPayPage views over that
 * data. Taps on the page come back here either to show a confirmation dialog or to hand the card
 * type, face value, card number and password to the PayCallback. items and amountLists are
 * parallel lists that share one index. payAmount must be set before init runs, because both
 * filters compare against it.
 */
package com.baidu.platformsdk.pay.channel.gamecard2;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.dialog.CashierDialog;
import com.baidu.platformsdk.pay.dialog.ExtendDialog;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayTextStyler;

import java.util.ArrayList;
import java.util.List;

public final class CardPayChannel extends CashierDialog {
	List<PayChannelItem<?>> items;
	List<PayChannelItem<?>> pendingItems;
	/**
	 * Holds one face-value list per entry of items, at the same index, with only the amounts not
	 * below payAmount.
	 */
	List<List<Long>> amountLists;
	PayDetail payInfo;
	/**
	 * Receives the final pay request; when it is null, dispatchPay does nothing.
	 */
	PayCallback listener;
	long payAmount;
	/**
	 * When true, the page shows the surplus info row and asks for confirmation through
	 * showPayDialog; otherwise it pays directly.
	 */
	boolean consumeMode = false;

	public CardPayChannel(ControllerManager manager) {
		super(manager);
	}

	@Override
	public final ChildController createPrimaryPage(ControllerManager manager) {
		// The primary page uses the single layout and the card-type strip resource whose name ends
		// in land; the secondary page differs only in useSingleLayout and that extra layout.
		CardPayPage controller = new CardPayPage(manager, CardPayChannel.this);
		controller.useSingleLayout = true;
		controller.extraLayoutId = ResourceUtil.getResourceId(context, "bdp_paycenter_layout_paymode_czcard_land", "layout");
		controller.layoutResId = ResourceUtil.getResourceId(context, "bdp_paycenter_paycontent_card_chongzhi", "layout");
		return controller;
	}

	@Override
	public final ChildController createSecondaryPage(ControllerManager manager) {
		CardPayPage controller = new CardPayPage(manager, CardPayChannel.this);
		controller.useSingleLayout = false;
		controller.extraLayoutId = ResourceUtil.getResourceId(context, "bdp_paycenter_layout_paymode_czcard", "layout");
		controller.layoutResId = ResourceUtil.getResourceId(context, "bdp_paycenter_paycontent_card_chongzhi", "layout");
		return controller;
	}

	/**
	 * 用渠道组和订单准备数据: 只留最大面额 (expireTime) 够付 payAmount 的卡类型, 每种卡的面额列表取
	 * getValidAmounts, 与 items 同下标。payAmount 须先设好。
	 */
	final void init(PayChannel channelGroup, PayDetail detail) {
		payInfo = detail;
		pendingItems = channelGroup.options;
		// items is rebuilt on every call, so a new init replaces earlier filtering; with payAmount
		// 3000, an item whose expireTime is 2000 is dropped and one with 5000 is kept.
		items = new ArrayList<PayChannelItem<?>>();
		for (PayChannelItem<?> item : pendingItems) {
			if (item.expireTime >= payAmount) {
				items.add(item);
			}
		}
		amountLists = new ArrayList<List<Long>>();
		// Built after items, so list i here belongs to items.get(i), which getAmount and the page
		// rely on.
		for (int i = 0; i < items.size(); i++) {
			amountLists.add(getValidAmounts(i));
		}
	}

	final void showPayDialog(final int itemIndex, final int amountIndex, final String cardNumber, final String password) {
		// getAmount yields 0 for an amountIndex past the end of the list, which sends control to
		// the else branch below.
		long realAmount = getAmount(itemIndex, amountIndex);
		String payTip = MoneyUtils.formatMoney(payAmount);
		View.OnClickListener confirmListener = new View.OnClickListener() {
			public void onClick(View v) {
				dismissDialog();
				CardPayChannel.this.dispatchPay(itemIndex, amountIndex, cardNumber, password);
			}
		};
		View.OnClickListener cancelListener = new View.OnClickListener() {
			public void onClick(View v) {
				dismissDialog();
			}
		};
		// With payAmount 3000 and a 5000 card, nowPay is 5000 and changeAmount is 2000, both
		// formatted by MoneyUtils; below payAmount, the bean dialog shows the card value as both
		// the pay text and the change text.
		if (realAmount >= payAmount) {
			String nowPay = MoneyUtils.formatMoney(realAmount);
			String changeAmount = MoneyUtils.formatMoney(realAmount - payAmount);
			String coupon = null;
			showPayDialog(ExtendDialog.CardType.PHONE, nowPay, payTip, changeAmount, coupon, confirmListener, cancelListener);
		} else {
			String nowPay = MoneyUtils.formatMoney(realAmount);
			String changeAmount = nowPay;
			String coupon = null;
			showBeanDialog(ExtendDialog.CardType.PHONE, nowPay, payTip, changeAmount, coupon, confirmListener, cancelListener);
		}
	}

	/**
	 * Resolves both indices again through getItem and getAmount, so they must still be valid for
	 * the current items list.
	 */
	final void dispatchPay(int itemIndex, int amountIndex, String cardNumber, String cardPass) {
		if (listener != null) {
			listener.onPay(getItem(itemIndex), getAmount(itemIndex, amountIndex), cardNumber, cardPass);
		}
	}

	@Override
	public final void onVisibilityChanged(boolean visibility, Bundle extras) {
		super.onVisibilityChanged(visibility, extras);
		// Each time the page becomes visible, it rechecks that init ran and then either starts the
		// payment flow or leaves the page.
		if (visibility) {
			onPayFinished();
		}
	}

	@Override
	public final void onPayFinished() {
		// Only checks that init has run, meaning items and payInfo are non-null; an empty items
		// list still passes.
		if (hasItems()) {
			beginPayment();
		} else {
			PayTextStyler.showStringToast(manager.activity, "bdp_paycenter_tips_paychannel_error");
			manager.onBackPressed();
		}
	}

	/**
	 * @param itemIndex
	 *            {@see #getItem}
	 * @param amountIndex
	 *            index into the amount list of the item
	 */
	public final boolean isEnough(int itemIndex, int amountIndex) {
		// getValidAmounts keeps only amounts of at least payAmount, so a valid index returns true;
		// an out-of-range amountIndex gives 0 and returns false unless payAmount is zero or less.
		long amount = getAmount(itemIndex, amountIndex);
		if (amount >= payAmount) {
			return true;
		}
		return false;
	}

	/**
	 * @param itemIndex
	 *            {@see #getItem}
	 * @param amountIndex
	 *            index into the amount list of the item
	 * @return 0 if the amount list is missing or amountIndex is past its end
	 */
	private long getAmount(int itemIndex, int amountIndex) {
		// Only amountIndex is range-checked here; itemIndex must lie within items.
		List<Long> list = amountLists.get(itemIndex);

		if (list != null && amountIndex < list.size()) {
			return list.get(amountIndex);
		}

		return 0;
	}

	public final List<Integer> getCardNumberLimits(int index) {
		// The cardNumberLengths list is used as the allowed card-number lengths for this card type.
		return ((AmountInfo) getItem(index).value).cardNumberLengths;
	}

	public final List<Integer> getPasswordLimits(int index) {
		// The passwordLengths list is used as the allowed password lengths for this card type.
		return ((AmountInfo) getItem(index).value).passwordLengths;
	}
	final PayChannelItem<AmountInfo> getItem(int index) {
		// Unchecked cast: callers treat every item in this channel as carrying an AmountInfo
		// value.
		return (PayChannelItem<AmountInfo>) items.get(index);
	}
	
	final List<Long> getValidAmounts(int itemIndex) {

		List<Long> list = new ArrayList<Long>();

		// Keeps the source order; amountCents [1000, 3000, 5000] with payAmount 3000 gives [3000,
		// 5000].
		List<Long> amountList = getItem(itemIndex).value.amountCents;

		for (int i = 0; i < amountList.size(); i++) {
			if (amountList.get(i) >= payAmount) {
				list.add(amountList.get(i));
			}
		}

		return list;
	}

	private boolean hasItems() {
		return items != null && payInfo != null;
	}
}
