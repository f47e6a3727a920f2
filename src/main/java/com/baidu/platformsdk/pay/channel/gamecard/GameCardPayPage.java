/*
 * Builds and drives the game-card entry page: an amount grid for the selected card type,
 * card-number and password fields with length hints, and a pay button. beforeBuild chooses the
 * default amount index and initContent looks up the views; onContentBuilt needs both, and fills
 * the grid, hints and titles and wires the button. Selection state is just two indexes,
 * selectedItem and selectedAmount, which are also matched against view ids in the card-type row
 * and the amount grid. On pay, the inputs are length-checked against the channel's limits and
 * handed to the channel, through a confirmation dialog in surplus mode. In the multi layout,
 * bindContent swaps the card list for a compact current-item row while the soft keyboard is open.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.dialog.PayContentPage;
import com.baidu.platformsdk.pay.dialog.SoftInputListener;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.widget.AmountGridLayout;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.KeyboardUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

/**
 * 游戏点卡支付子页面
 */
public final class GameCardPayPage extends PayContentPage {
    /**
     * Holds the card data and the payment calls; every index on this page is resolved through it.
     */
    private GameCardChannel channel;

    /**
     * Index into channel.items and channel.amountLists, and also compared with the ids of the
     * card-type views.
     */
    private int selectedItem = 0;
    /**
     * Index into the selected card's amount list, equal to the id of the matching grid cell; it is
     * -1 after beforeBuild when that list is empty.
     */
    private int selectedAmount = 0;

    // 标题 : 金额面板 : 卡号 : 密码 : 充值按钮
    private TextView selectTitle;
    private TextView selectContent;
    private TextView sweetInfo;
    private LinearLayout surplusLayout;
    private TextView surplusInfo;
    private AmountGridLayout lineFeedPanel;
    private EditText cardNumberInput;
    private EditText cardPwdInput;
    private Button payButton;

    private LinearLayout currentItems;
    private TextView currentItemName;
    private ScrollView scrollParent;

    /**
     * Row of card-type views; each view's id must equal its item index for the highlight loop to
     * match it.
     */
    private ViewGroup amountContainer;
    /**
     * Formatted amounts for the selected card, rebuilt on every onContentBuilt.
     */
    private String[] amounts;

    public GameCardPayPage(ControllerManager manager, GameCardChannel cardChannel) {
        super(manager, cardChannel);
        channel = cardChannel;
    }

    @Override
    public final int singleLayoutId() {
        return ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_body_game_card_landscape",
                "layout");
    }

    @Override
    public final int multiLayoutId() {
        final int layoutId;
        // Nine or more card types get the full layout and fewer get the small-card one, so 8 types
        // use the small-card layout.
        if (channel.items.size() >= 9) {
            layoutId = ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_body_game_card", "layout");
        } else {
            layoutId = ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_body_game_card_smallcard",
                    "layout");
        }
        return layoutId;
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public final void initContent(final ViewGroup parent) {
        // Only looks views up; onContentBuilt depends on every field set here.
        int widgetId = ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_line_feed_panel", "id");
        lineFeedPanel = (AmountGridLayout) parent.findViewById(widgetId);
        amountContainer = (ViewGroup) parent.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_card_types", "id"));

        widgetId = ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_tip_select_title", "id");
        selectTitle = (TextView) parent.findViewById(widgetId);

        widgetId = ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_tip_select_content", "id");
        selectContent = (TextView) parent.findViewById(widgetId);

        widgetId = ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_tip_pay_surplus_info", "id");
        surplusLayout = (LinearLayout) parent.findViewById(widgetId);

        widgetId = ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_tip_pay_surplus_info", "id");
        surplusInfo = (TextView) parent.findViewById(widgetId);

        widgetId = ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_tip_sweet_info", "id");
        sweetInfo = (TextView) parent.findViewById(widgetId);

        widgetId = ResourceUtil.getResourceId(activity, "bdp_paycenter_et_card_number", "id");
        cardNumberInput = (EditText) parent.findViewById(widgetId);

        widgetId = ResourceUtil.getResourceId(activity, "bdp_paycenter_et_card_password", "id");
        cardPwdInput = (EditText) parent.findViewById(widgetId);

        widgetId = ResourceUtil.getResourceId(activity, "bdp_paycenter_btn_game_card_pay", "id");
        payButton = (Button) parent.findViewById(widgetId);
    }

    @Override
    public final void onContentBuilt() {
        if (!channel.surplusMode) { // 非余额模式时隐藏余额信息区域
            surplusLayout.setVisibility(View.GONE);
        } else {
            surplusLayout.setVisibility(View.VISIBLE);
        }

        // 充值键的点击事件 : 初步的逻辑性检验内容
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The keyboard is hidden before the checks, so it closes even when validation
                // fails and the handler returns early.
                manager.hideKeyboard();
                final String strNumber = cardNumberInput.getText().toString().trim();
                final String strPwd = cardPwdInput.getText().toString().trim();
                // The number is checked before the password, so at most one error toast appears
                // per press.
                if (!isCardNumberValid(strNumber)) {
                    return;
                }
                if (!isCardPwdValid(strPwd)) {
                    return;
                }

                // In surplus mode the user first sees the confirmation with the surplus or total;
                // otherwise the card is submitted at once.
                if (channel.surplusMode) {
                    channel.showPayConfirm(selectedItem, selectedAmount, strNumber, strPwd);
                    return;
                }
                channel.submitPayment(selectedItem, selectedAmount, strNumber, strPwd);
            }
        };

        payButton.setOnClickListener(clickListener);

        // 选中样式
        for (int i = 0; i < amountContainer.getChildCount(); i++) {
            TextView textView = (TextView) amountContainer.getChildAt(i);
            // Padding is read before and restored after, since changing the background can replace
            // it with the drawable's own padding.
            int bottom = textView.getPaddingBottom();
            int top = textView.getPaddingTop();
            int right = textView.getPaddingRight();
            int left = textView.getPaddingLeft();
            // Only the view whose id equals selectedItem gets the white-on-selector style; all
            // others become black on transparent.
            if (textView.getId() == selectedItem) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(ResourceUtil.getResourceId(activity, "bdp_paycenter_selector_info", "drawable"));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(left, top, right, bottom);
            } else {
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(left, top, right, bottom);
            }
        }

        // 重新加载当前点卡对应的金额选项
        amounts = MoneyUtils.formatMoneyList(channel.amountLists.get(selectedItem));

        // The grid is cleared before refilling, so a repeated build does not append a second set
        // of cells.
        lineFeedPanel.removeAllViews();
        for (int i = 0; i < amounts.length; i++) {
            TextView textView = (TextView) inflater.inflate(ResourceUtil.getResourceId(activity,
                    "bdp_paycenter_item_game_amount", "layout"), null);
            // The id doubles as the amount index that onAmountSelected reads back.
            textView.setId(i);
            textView.setText(String.format(ResourceUtils.getStringResource(activity,
                    "bdp_paycenter_pay_money_unit"), amounts[i]));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    onAmountSelected(view);
                }
            });
            lineFeedPanel.addView(textView);

            // Selecting the default cell through the same handler both highlights it and fills the
            // surplus info; with selectedAmount at -1 no cell matches and neither happens.
            if (i == selectedAmount) {
                onAmountSelected(textView);
            }
        }

        // 点卡说明提示
        final String tipTitle = ResourceUtils.getStringResource(activity, "bdp_paycenter_tip_card_info_title");
        // The color span runs from 0 to the title's length, so only the title prefix is
        // highlighted, not the remark.
        final String tipRemark = tipTitle + channel.getItem(selectedItem).remark;
        final int color = ResourceUtils.getColorResource(activity, "bdp_color_ff3300");
        PayTextStyler.setColorSpan(sweetInfo, tipRemark, color, 0, tipTitle.length());

        // 对应类别点卡的卡号填写提示
        cardNumberInput.setText("");
        // Inputs are cleared on each build. The hint gains a parenthesized length only when the
        // card allows exactly one: limits [16] add the 16, while [15, 17] leave the generic hint.
        final List<Integer> numberCodeList = channel.getCardNumberLimits(selectedItem);
        final StringBuffer numberHintInfo = new StringBuffer(ResourceUtils.getStringResource(activity, "bdp_paycenter_pay_card_number_limit"));
        if (isSingleCard(numberCodeList)) {
            final String format = ResourceUtils.getStringResource(activity, "bdp_paycenter_tip_card_number");
            final String suffix = String.format(format, numberCodeList.get(0));
            numberHintInfo.append("(" + suffix + ")");
        }
        cardNumberInput.setHint(numberHintInfo);
        cardNumberInput.setHintTextColor(ResourceUtils.getColorResource(activity, "bdp_color_text_hint"));

        // 对应类别点卡的卡密填写提示
        cardPwdInput.setText("");
        // The password hint follows the same rule, using the password length list.
        final List<Integer> pwdCodeList = channel.getCardPwdLimits(selectedItem);
        final StringBuffer pwdHintInfo = new StringBuffer(ResourceUtils.getStringResource(activity, "bdp_paycenter_pay_card_pwd_limit"));
        if (isSingleCard(pwdCodeList)) {
            final String format = ResourceUtils.getStringResource(activity, "bdp_paycenter_tip_card_pass");
            final String suffix = String.format(format, pwdCodeList.get(0));
            pwdHintInfo.append("(" + suffix + ")");
        }
        cardPwdInput.setHint(pwdHintInfo);
        cardPwdInput.setHintTextColor(ResourceUtils.getColorResource(activity, "bdp_color_text_hint"));

        // 选择标题
        selectTitle.setText(channel.surplusMode ?
                ResourceUtils.getStringResource(channel.getAppContext(),
                        "bdp_paycenter_current_consume_pay") :
                String.format(ResourceUtils.getStringResource(
                        channel.getAppContext(), "bdp_paycenter_pay_select_card_amount_tips"),
                        channel.getItemName(selectedItem)));
        // 金额提示 / 兑换率提示
        selectContent.setText(channel.surplusMode ?
                String.format(ResourceUtils.getStringResource(channel.getAppContext(),
                        "bdp_paycenter_pay_money_unit"), MoneyUtils.formatMoney(channel.threshold)) :
                String.format(ResourceUtils.getStringResource(channel.getAppContext(),
                        "bdp_paycenter_exchange_ratio"), channel.payInfo.count,channel.payInfo.subtitle));

        // The keyboard is opened automatically only in portrait, for the number field and then the
        // password field.
        if (DeviceUtils.getOrientation(activity) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            KeyboardUtils.showKeyboard(cardNumberInput, activity);
            KeyboardUtils.showKeyboard(cardPwdInput, activity);
        }
    }

    @Override
    public final void beforeBuild() {
        // 默认选中的金额项
        long[] amountArray = getAmountArray(channel.amountLists, selectedItem);
        // Defaults to the last index, which stands when every amount is below 5000. An empty list
        // leaves -1, even in surplus mode, because the loop body never runs.
        selectedAmount = amountArray.length - 1;
        for (int i = 0; i < amountArray.length; i++) {
            // With at least one amount, surplus mode always lands on index 0 at the first pass.
            if (channel.surplusMode) { // 余额模式直接选中面板第一项
                selectedAmount = 0;
                break;
            } else if (amountArray[i] == 5000) {
                selectedAmount = i;
                break;
            } else if (amountArray[i] > 5000) { // 选择与 5000 最接近的相邻金额
                // Example: [1000, 4500, 6000] stops at 6000 with difItem 1000 and difPrev 500, so
                // 4500 is chosen; [1000, 3000, 6000] gives 1000 against 2000 and keeps 6000. A tie
                // keeps the larger value. The first value above 5000 is used, so this finds the
                // nearest only for ascending lists.
                final long difItem = amountArray[i] - 5000;
                // At index 0 the previous value is the current one, which makes difPrev negative;
                // the i > 0 test then keeps index 0.
                final long difPrev = 5000 - amountArray[i > 0 ? (i - 1) : i];
                selectedAmount = 0;
                if (i > 0 && difItem > difPrev) {
                    selectedAmount = i - 1;
                } else {
                    selectedAmount = i;
                }
                break;
            }
        }
    }

    /** 取出点卡对应的金额列表, 列表为空时返回空数组 */
    private static long[] getAmountArray(final List<List<Long>> amountLists, final int item) {
        // An item index outside amountLists throws; a null list yields the empty array.
        final List<Long> list = amountLists.get(item);
        if (list == null) {
            return new long[0];
        }
        final long[] array = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * 是否为单卡, 就是卡号或卡密只有唯一的一项限制值
     *
     * @param codeList 单项卡号或卡密限制
     *
     * @return true 单一项, false 多项可选
     */
    private static boolean isSingleCard(final List<Integer> codeList) {
        // A null list counts as not single, so no length is added to the hint.
        return codeList != null && codeList.size() == 1;
    }

    private void onAmountSelected(final View v) {
        // The view id is the amount index set when the grid cell was created.
        selectedAmount = v.getId();
        lineFeedPanel.setViewClickBg(v);

        // 限额限定还是不限额
        final String info;
        // The face amount against threshold picks the in-account or not-in-account text; the rate
        // is not applied here.
        if (channel.isAmountReached(selectedItem, v.getId())) {
            info = ResourceUtils.getStringResource(activity, "bdp_paycenter_tip_pay_info_inaccount");
        } else {
            info = ResourceUtils.getStringResource(activity, "bdp_paycenter_tip_unpay_info_inaccount");
        }
        final int headColor = ResourceUtils.getColorResource(activity, "bdp_color_666666");
        // The head index is the position of the last character of info.
        final int headIndex = info.length() - 1;
        PayTextStyler.setColorSpanHead(surplusInfo, info, headColor, headIndex);
    }

    @Override
    public final void bindContent(final ViewGroup parent) {
        // Only the multi layout has the scrolling card list and the compact current-item row.
        if (!useSingleLayout) {
            scrollParent = (ScrollView) parent.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_list_parent_sc", "id"));
            currentItems = (LinearLayout) parent.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_curr_items", "id"));
            currentItemName = (TextView) parent.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_tv_curr_item_name", "id"));

            final ScreenSizeObRelativeLayout.OnInputSoftModeListener modeChangedListener =
                    new ScreenSizeObRelativeLayout.OnInputSoftModeListener() {
                @Override
                public final void onSoftModeChanged(final boolean bSoft) {
                    // The name is refreshed on every keyboard change, so the compact row shows the
                    // card selected at that moment.
                    currentItemName.setText(channel.getItemName(selectedItem));
                    // 键盘模式隐藏列表区域
                    scrollParent.setVisibility(bSoft ? View.GONE : View.VISIBLE);
                    // The compact row is the inverse of the list area, so exactly one of the two
                    // is visible.
                    currentItems.setVisibility(bSoft ? View.VISIBLE : View.GONE);
                }
            };

            mainFrame.setOnInputSoftModeListener(new SoftInputListener(this, modeChangedListener));
        }
    }

    //---------------------------------------------------------------------------------------------
    private boolean isCardNumberValid(final String cardNumber) {
        // The text arrives trimmed. Empty input, or a length that PayResultCodes.isInCodeList
        // rejects for the selected card's limits, shows the number error toast and stops the
        // payment.
        final List<Integer> numberList = channel.getCardNumberLimits(selectedItem);
        if (TextUtils.isEmpty(cardNumber)
                || !PayResultCodes.isInCodeList(cardNumber.length(), numberList)) {
            Toast.makeText(activity,
                    ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_card_number_error", "string"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isCardPwdValid(final String cardPwd) {
        // Same check against the password limits, with the password error toast.
        final List<Integer> pwdList = channel.getCardPwdLimits(selectedItem);
        if (TextUtils.isEmpty(cardPwd)
                || !PayResultCodes.isInCodeList(cardPwd.length(), pwdList)) {
            Toast.makeText(activity,
                    ResourceUtil.getResourceId(activity, "bdp_paycenter_pay_card_pwd_error", "string"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
