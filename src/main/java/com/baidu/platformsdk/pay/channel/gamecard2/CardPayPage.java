/*
 * Builds and runs the card-payment form for a CardPayChannel. beforeBuild picks the default face
 * value, and initContent looks up the views. onContentBuilt fills the card-type strip, amount
 * grid, tips and input hints, and wires the pay button. The page keeps the selected card type
 * (selectedIndex) and face value (selectedPosition), which serve as indices into the channel's
 * items and amountLists. Tapping pay checks the trimmed card number and password lengths against
 * the card type's limits, then either opens the channel's confirmation dialog in consumeMode or
 * dispatches the payment directly.
 */
package com.baidu.platformsdk.pay.channel.gamecard2;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.dialog.PayContentPage;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.widget.AmountGridLayout;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.KeyboardUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

public final class CardPayPage extends PayContentPage {
	/**
	 * Formatted labels for the current amount list, in the same order, so label i belongs to
	 * amount position i.
	 */
	private String[] amountLabels;
	/**
	 * Index into the channel's items and amountLists; it is also matched against the ids of the
	 * card-type views.
	 */
	private int selectedIndex = 0;
	/**
	 * Position in the selected amount list; beforeBuild sets it, and selectAmount resets it on
	 * each tap.
	 */
	private int selectedPosition = 0;
	private TextView selectContent;
	private TextView selectTitle;
	private AmountGridLayout amountPanel;
	private TextView sweetInfo;
	private EditText cardNumberInput;
	private EditText passwordInput;
	private Button payButton;
	private CardPayChannel channel;
	private LinearLayout surplusInfoLayout;
	private TextView surplusInfo;
	private ViewGroup amountGroup;

	public CardPayPage(ControllerManager manager, CardPayChannel item) {
		super(manager, item);
		channel = item;
	}

	@Override
	public final int singleLayoutId() {
		return ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_body_game_card_landscape", "layout");
	}

	@Override
	public final int multiLayoutId() {
		return ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_body", "layout");
	}

	@Override
	public final void initContent(ViewGroup layout) {
		// Each view must exist in the inflated layout, since onContentBuilt uses them without null
		// checks.
		amountPanel = (AmountGridLayout) layout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_line_feed_panel", "id"));
		amountGroup = (ViewGroup) layout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_card_types", "id"));

		selectTitle = (TextView) layout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_tip_select_title", "id"));
		selectContent = (TextView) layout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_tip_select_content", "id"));

		surplusInfoLayout = (LinearLayout) layout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_tip_pay_surplus_info", "id"));
		surplusInfo = (TextView) layout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_tip_pay_surplus_info", "id"));
		sweetInfo = (TextView) layout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_tip_sweet_info", "id"));

		cardNumberInput = (EditText) layout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_et_card_number", "id"));
		passwordInput = (EditText) layout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_et_card_password", "id"));

		payButton = (Button) layout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_btn_game_card_pay", "id"));
	}

	@Override
	public final void onContentBuilt() {
		// The surplus row shows whether the chosen amount covers the order, so it appears only in
		// consumeMode.
		if (!channel.consumeMode) {
			surplusInfoLayout.setVisibility(View.GONE);
		} else {
			surplusInfoLayout.setVisibility(View.VISIBLE);
		}

		payButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				disableClickBriefly(v);

				String inputCardNumber = cardNumberInput.getText().toString().trim();
				String inputCardPass = passwordInput.getText().toString().trim();
				// Lengths are checked against the selected card type's allowed-length lists; if
				// cardNumberLengths is [15, 17], a 16-character number is rejected.
				final List<Integer> cardNumberList = channel.getCardNumberLimits(selectedIndex);
				final List<Integer> cardPassList = channel.getPasswordLimits(selectedIndex);
				boolean passCardNumber = true;
				boolean passCardPass = true;
				if (TextUtils.isEmpty(inputCardNumber) || !PayResultCodes.isInCodeList(inputCardNumber.length(), cardNumberList)) {
					passCardNumber = false;
					Toast.makeText(activity, ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_card_number_error", "string"), Toast.LENGTH_SHORT).show();
				}

				// The password is checked only once the number passes, so at most one error toast
				// shows per tap.
				if (passCardNumber) {
					if (TextUtils.isEmpty(inputCardPass) || !PayResultCodes.isInCodeList(inputCardPass.length(), cardPassList)) {
						passCardPass = false;
						Toast.makeText(activity, ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_card_pwd_error", "string"), Toast.LENGTH_SHORT).show();
					}
				}

				if (passCardNumber && passCardPass) {
					if (channel.consumeMode) {
						channel.showPayDialog(selectedIndex, selectedPosition, inputCardNumber, inputCardPass);
					} else {
						channel.dispatchPay(selectedIndex, selectedPosition, inputCardNumber, inputCardPass);
					}
				}
			}
		});

		// initialize amount panel
		for (int i = 0; i < amountGroup.getChildCount(); i++) {
			TextView view = (TextView) amountGroup.getChildAt(i);
			int bottom = view.getPaddingBottom();
			int top = view.getPaddingTop();
			int right = view.getPaddingRight();
			int left = view.getPaddingLeft();
			if (view.getId() == selectedIndex) {
				view.setTextColor(Color.WHITE);
				view.setBackgroundResource(ResourceUtil.getResourceId(activity, "bdp_paycenter_selector_info", "drawable"));
				view.setGravity(Gravity.CENTER);
				view.setPadding(left, top, right, bottom);
			} else {
				view.setTextColor(Color.BLACK);
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setGravity(Gravity.CENTER);
				view.setPadding(left, top, right, bottom);
			}
		}
		// The panel is rebuilt from scratch here, so amountLabels and the panel children match the
		// current amount list.
		final List<Long> amountList = channel.amountLists.get(selectedIndex);
		amountLabels = MoneyUtils.formatMoneyList(amountList);
		amountPanel.removeAllViews();
		for (int i = 0; i < amountLabels.length; i++) {
			final TextView view = (TextView) inflater.inflate(ResourceUtil.getResourceId(activity, "bdp_paycenter_item_game_amount", "layout"), null);
			// The child id is its position in the list, which selectAmount reads back as
			// selectedPosition.
			view.setId(i);
			view.setText(String.format(ResourceUtils.getStringResource(activity, "bdp_paycenter_pay_money_unit"), amountLabels[i]));
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectAmount(v);
				}
			});
			amountPanel.addView(view);
			// Applies the default chosen by beforeBuild; if that default is -1 from an empty list,
			// no child is selected.
			if (i == selectedPosition) {
				selectAmount(view);
			}
		}

		String tips1 = ResourceUtils.getStringResource(activity, "bdp_paycenter_tip_card_info_title");
		String tips2 = tips1 + channel.getItem(selectedIndex).remark;
		// Only the leading title, tips1, gets the highlight color; the item's remark follows it
		// uncolored.
		PayTextStyler.setColorSpan(sweetInfo, tips2, ResourceUtils.getColorResource(activity, "bdp_color_ff3300"), 0, tips1.length());

		// Both inputs are cleared on each build, so typed values do not carry over to a rebuilt
		// form.
		cardNumberInput.setText("");
		List<Integer> cardNumberList = channel.getCardNumberLimits(selectedIndex);
		StringBuffer cardNumberInputHint = new StringBuffer(ResourceUtils.getStringResource(activity, "bdp_paycenter_pay_card_number_limit"));
		// A single allowed length is appended to the hint; with several lengths, or none, the hint
		// carries no count.
		if (isSingleEntry(cardNumberList)) {
			String subffix = String.format(ResourceUtils.getStringResource(activity, "bdp_paycenter_tip_card_number"), cardNumberList.get(0));
			cardNumberInputHint.append("(" + subffix + ")");
		}
		cardNumberInput.setHint(cardNumberInputHint);
		cardNumberInput.setHintTextColor(ResourceUtils.getColorResource(activity, "bdp_color_text_hint"));

		passwordInput.setText("");
		List<Integer> cardPassList = channel.getPasswordLimits(selectedIndex);
		StringBuffer cardPasswordInputHint = new StringBuffer(ResourceUtils.getStringResource(activity, "bdp_paycenter_pay_card_pwd_limit"));
		if (isSingleEntry(cardPassList)) {
			String subffix = String.format(ResourceUtils.getStringResource(activity, "bdp_paycenter_tip_card_pass"), cardPassList.get(0));
			cardPasswordInputHint.append("(" + subffix + ")");
		}
		passwordInput.setHint(cardPasswordInputHint);
		passwordInput.setHintTextColor(ResourceUtils.getColorResource(activity, "bdp_color_text_hint"));

		String tipAmount1 = ResourceUtils.getStringResource(channel.getAppContext(), "bdp_paycenter_current_consume_pay");
		String tipAmount2 = String.format(ResourceUtils.getStringResource(channel.getAppContext(), "bdp_paycenter_pay_select_card_amount_tips"), channel.getItem(selectedIndex).tag);
		// consumeMode shows the current-payment title and the formatted payAmount; otherwise the
		// card type's tag and the exchange ratio from payInfo count and subtitle are shown.
		selectTitle.setText(channel.consumeMode ? tipAmount1 : tipAmount2);

		String tipRatio1 = String.format(ResourceUtils.getStringResource(channel.getAppContext(), "bdp_paycenter_pay_money_unit"), MoneyUtils.formatMoney(channel.payAmount));
		String tipRatio2 = String.format(ResourceUtils.getStringResource(channel.getAppContext(), "bdp_paycenter_exchange_ratio"), channel.payInfo.count, channel.payInfo.subtitle);
		selectContent.setText(channel.consumeMode ? tipRatio1 : tipRatio2);

		if (DeviceUtils.getScreenOrientation(activity) == Configuration.ORIENTATION_PORTRAIT) {
			//屏蔽EditText的键盘弹出
			KeyboardUtils.disableSoftInput(cardNumberInput, activity);
			KeyboardUtils.disableSoftInput(passwordInput, activity);
		}

	}

	@Override
	public final void bindContent(ViewGroup layout) {

	}

	@Override
	public final void beforeBuild() {
		// Reads amountLists with selectedIndex, so the channel's init must have run before this.
		final List<Long> amountList = channel.amountLists.get(selectedIndex);

		long[] amounts;
		if (amountList == null) {
			amounts = new long[0];
		} else {
			amounts = new long[amountList.size()];
			for (int i = 0; i < amountList.size(); i++) {
				amounts[i] = amountList.get(i);
			}
		}

		// default to the last amount; otherwise pick the one closest to 5000
		int selectPosition = amounts.length - 1;
		for (int i = 0; i < amounts.length; i++) {
			// In consumeMode the first amount is chosen whenever the list is not empty.
			if (channel.consumeMode) {
				selectPosition = 0;
				break;
			}
			if (amounts[i] == 5000) {
				selectPosition = i;
				break;
			} else if (amounts[i] > 5000) {
				long subValue = amounts[i] - 5000;
				if (i > 0) {
					if (subValue > (5000 - amounts[i - 1])) {
						selectPosition = i - 1;
					} else {
						selectPosition = i;
					}
				} else {
					selectPosition = 0;
				}

				break;
			}
		}

		selectedPosition = selectPosition;
	}

	/**
	 * Returns false for null and for any size other than one.
	 */
	private static boolean isSingleEntry(List<Integer> limits) {
		if (limits != null && limits.size() == 1) {
			return true;
		}
		return false;
	}

	private void selectAmount(View v) {
		// Takes the position from the view id set in onContentBuilt.
		selectedPosition = v.getId();
		amountPanel.setViewClickBg(v);

		String strTip1;
		// Chooses between one tip for a face value that covers payAmount and another for one that
		// does not.
		if (channel.isEnough(selectedIndex, v.getId())) {
			strTip1 = ResourceUtils.getStringResource(activity, "bdp_paycenter_tip_pay_info_inaccount");
		} else {
			strTip1 = ResourceUtils.getStringResource(activity, "bdp_paycenter_tip_unpay_info_inaccount");
		}
		PayTextStyler.setColorSpanHead(surplusInfo, strTip1, ResourceUtils.getColorResource(activity, "bdp_color_666666"), strTip1.length() - 1);
	}
}
