/*
 * Dialog listing a card amount, the actual price and bean figures plus an optional exchange tip,
 * with each number drawn in a highlight color. Each setter formats its line from a string resource
 * and keeps the result. If the view is already built, the setter restyles the matching TextView at
 * once; otherwise createView applies all kept values when the layout is inflated. The exchange tip
 * row starts hidden and becomes visible once a tip is given.
 */
package com.baidu.platformsdk.pay.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * 收银台扩展弹窗
 * 
 *
 */
public final class ExtendDialog extends PayDialog {

	/**
	 * Builder for creating instances quickly.
	 * 
	 */
	public static final class Builder {
		// the product to be used to create the dialog.
		ExtendDialog dialog;

		/**
		 * Only creates the dialog; callers fill it through the dialog's own setters.
		 */
		public Builder(Context context) {
			dialog = new ExtendDialog(context);
		}
	}
	
	public static final class CardType {
		public static final int GAME = 1;
		public static final int PHONE = 2;
		
		/**
		 * values() returns a clone, so callers cannot alter this array.
		 */
		private static final int ALL[] = new int[]{GAME, PHONE};

		public static int[] values() {
			return (int[]) ALL.clone();
		}
	}

	
	private String allAmountStr = null;
	private String cardTypeName = null;
	private String amountStr;
	private String goodPriceStr;
	private String goodPriceValue;
	private String beanSaveStr;
	private String beanSaveValue;
	private String failBeanStr;
	private String failBeanValue;
	private String exchangeTips;
	private View.OnClickListener ensureListener;
	private View.OnClickListener cancelListener;
	private TextView allAmountText;
	private TextView goodPriceText;
	private TextView beanSaveText;
	private Button ensureButton;
	private Button cancelButton;
	private LinearLayout exchangeLayout;
	private TextView exchangeText;

	public ExtendDialog(Context context) {
		super(context);
	}
	
	public final void setCardAmount(int cardType, String amount) {
		amountStr = amount;
		// Any other card type leaves cardTypeName as it was, so an unknown type on a first call
		// returns early and keeps no formatted text.
		switch (cardType) {
        case CardType.GAME:
        	cardTypeName = ResourceUtils.getStringResource(context, "bdp_paycenter_game_card");
            break;
        case CardType.PHONE:
        	cardTypeName = ResourceUtils.getStringResource(context, "bdp_paycenter_phone_card");;
            break;
        default:
            break;
		}
		if (null == cardTypeName) return;
		// The highlight starts three characters past the card name's length and spans the amount;
		// e.g. a 2-character name with amount "500" colors indices 5 to 8.
		allAmountStr = String.format(ResourceUtils.getStringResource(context, "bdp_paycenter_tip_pay_dialog_all_amount"), 
				cardTypeName, amountStr);
		
		if (null != allAmountText) {
			PayTextStyler.setColorSpan(allAmountText, allAmountStr, ResourceUtils.getColorResource(context, "bdp_color_ff3300"), 
					cardTypeName.length() + 3, amountStr.length() + cardTypeName.length() + 3);
		}
	}
	
	public final void setGoodPrice(String goodPrice) {
		goodPriceValue = goodPrice;
		goodPriceStr = String.format(ResourceUtils.getStringResource(context, "bdp_paycenter_tip_pay_dialog_good_price"), 
				goodPrice);
		
		if (null != goodPriceText) {
			// The highlight begins at index 5 and covers the price, e.g. "12.50" colors indices 5
			// to 10, so the formatted text must reach at least that end index.
			PayTextStyler.setColorSpan(goodPriceText, goodPriceStr, ResourceUtils.getColorResource(context, "bdp_color_ff3300"), 
					5, goodPriceValue.length() + 5);
		}
	}
	
	public final void setBeanSave(String beanSave) {
		beanSaveStr = String.format(ResourceUtils.getStringResource(context, "bdp_paycenter_tip_pay_dialog_baiduben_save"), 
				beanSave);
		beanSaveValue = beanSave;
		
		if (null != beanSaveText) {
			PayTextStyler.setColorSpan(beanSaveText, beanSaveStr, ResourceUtils.getColorResource(context, "bdp_color_ff3300"), 
					5, beanSaveValue.length() + 5);
		}
	}
	
	public final void setFailBean(String failBean) {
		failBeanStr = String.format(ResourceUtils.getStringResource(context, "bdp_paycenter_tip_pay_dialog_failpay_baidubean"), 
				failBean);
		failBeanValue = failBean;
		
		if (null != beanSaveText) {
			// Writes to the same TextView as setBeanSave, replacing the saved-bean line; the span
			// starts at index 13, e.g. "20" colors indices 13 to 15.
			PayTextStyler.setColorSpan(beanSaveText, failBeanStr, ResourceUtils.getColorResource(context, "bdp_color_ff3300"), 
					13, failBeanValue.length() + 13);
		}
	}
	
	public final void setExchangeTips(String tips) {
		exchangeTips = tips;
		
		// Before createView exchangeLayout is null, and the kept tip is applied there instead.
		if (null != exchangeLayout) {
			exchangeLayout.setVisibility(View.VISIBLE);
			exchangeText.setText(exchangeTips);
		}
	}

	public final void setEnsureListener(View.OnClickListener listener) {
		ensureListener = listener;
		if (ensureButton != null)
			ensureButton.setOnClickListener(listener);
	}

	public final void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
		if (cancelButton != null)
			cancelButton.setOnClickListener(listener);
	}

	@Override
	protected final boolean useFixedWidth() {
		// Not fixed width, unlike CloseConfirmDialog.
		return false;
	}

	@Override
	protected final View createView(LayoutInflater inflater) {
		// inflate from layout
		View rootView = inflater.inflate(ResourceUtil.getResourceId(this.context,
						"bdp_paycenter_layout_dialog_extend", "layout"), null);
		allAmountText = (TextView) rootView.findViewById(ResourceUtil.getResourceId(
				this.context, "bdp_paycenter_tv_dialog_all_amount", "id"));
		goodPriceText = (TextView) rootView.findViewById(ResourceUtil.getResourceId(
				this.context, "bdp_paycenter_tv_dialog_good_price", "id"));
		beanSaveText = (TextView) rootView.findViewById(ResourceUtil.getResourceId(
				this.context, "bdp_paycenter_tv_dialog_baidubean_save", "id"));
		
		ensureButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(
				this.context, "bdp_paycenter_btn_dialog_ensure", "id"));
		cancelButton = (Button) rootView.findViewById(ResourceUtil.getResourceId(
				this.context, "bdp_paycenter_btn_dialog_cancel", "id"));
		
		exchangeLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getResourceId(
				this.context, "bdp_paycenter_layout_dialog_exchange_tips", "id"));
		exchangeText = (TextView) rootView.findViewById(ResourceUtil.getResourceId(
				this.context, "bdp_paycenter_tv_dialog_exchange_tips", "id"));
		
		// 初始时隐藏兑换提示
		exchangeLayout.setVisibility(View.GONE);
		
		// 设置文案
		if (allAmountStr != null) {
			// Kept values are restyled with the same offsets their setters use.
			PayTextStyler.setColorSpan(allAmountText, allAmountStr, 
					ResourceUtils.getColorResource(context, "bdp_color_ff3300"), 
					cardTypeName.length() + 3, amountStr.length() + cardTypeName.length() + 3);
		}
		
		if (goodPriceStr != null) {
			PayTextStyler.setColorSpan(goodPriceText, goodPriceStr, 
					ResourceUtils.getColorResource(context, "bdp_color_ff3300"), 5, goodPriceValue.length() + 5);
		}
		
		if (beanSaveStr != null) {
			PayTextStyler.setColorSpan(beanSaveText, beanSaveStr, 
					ResourceUtils.getColorResource(context, "bdp_color_ff3300"), 5, beanSaveValue.length() + 5);
		}
		
		if (failBeanStr != null) {
			// Applied after the saved-bean text, so when both were set the insufficient-bean text
			// is what shows.
			PayTextStyler.setColorSpan(beanSaveText, failBeanStr, 
					ResourceUtils.getColorResource(context, "bdp_color_ff3300"), 13, failBeanValue.length() + 13);
		}
		
		// A tip given before inflation overrides the GONE set just above.
		if (exchangeTips != null) {
			exchangeLayout.setVisibility(View.VISIBLE);
			exchangeText.setText(exchangeTips);
		}
		
		// setup listeners
		if (ensureListener != null)
			ensureButton.setOnClickListener(ensureListener);
		if (cancelListener != null)
			cancelButton.setOnClickListener(cancelListener);
		return (View) rootView;
	}

}
