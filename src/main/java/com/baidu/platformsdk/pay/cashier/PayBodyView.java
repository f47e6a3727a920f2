/*
 * Builds the cashier's content area. initContent creates the pay panel, the voucher list and the
 * channel page, each with a SelectCallback that moves the one content container between them. It
 * then chooses a default voucher and shows the pay panel. Every page switch sets inSubPage,
 * updates the title and activity area, and replaces all children of contentView with the target
 * view. onBackPressed uses inSubPage to go back to the pay panel, or else asks the CashierPage to
 * confirm closing.
 */
package com.baidu.platformsdk.pay.cashier;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.marquee.NoticeData;
import com.baidu.platformsdk.pay.marquee.NoticeView;
import com.baidu.platformsdk.pay.paymethod.PayChannelView;
import com.baidu.platformsdk.pay.voucher.FixAccountView;
import com.baidu.platformsdk.pay.voucher.VoucherListView;
import com.baidu.platformsdk.pay.voucher.VoucherPayState;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.dialog.PayContentPage;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.order.Voucher;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

// 支付页 View
public final class PayBodyView extends PayContentPage {

    /**
     * The parent given to initContent; each page switch empties it and adds one view, so only one
     * page shows at a time.
     */
    private ViewGroup contentView;

    private CashierPage cashierPage;
    private Context context;

    /** 权益券列表 **/
    private VoucherListView voucherPage;
    private PayChannelView modePage;
    private FixAccountView payPanel;

    private VoucherPayState payInfo;
    private LinearLayout tipLayout;

    /**
     * True while the voucher or channel page is shown; showPayPage resets it to false.
     */
    private boolean inSubPage;

    int layoutType = 2;

    public PayBodyView(ControllerManager controllerManager, CashierPage cashierPage) {
        super(controllerManager, cashierPage);
        this.cashierPage = cashierPage;
        // The manager's activity, used for layout and string lookups.
        this.context = controllerManager.activity;
    }

    @Override
    public final void initContent(ViewGroup parent) {
        this.contentView = parent;

        // The panel's callbacks send close requests to the voucher list and mode requests to the
        // channel page. Voucher choices return to the pay page with isRefreshVoucher false, so
        // only the channel is applied.
        payPanel = new FixAccountView(manager.activity.getBaseContext(), this, cashierPage, new SelectCallback() {
            @Override
            public void onCloseRequested() {
                refreshTitle();
            }

            @Override
            public void onVoucherSelected(Voucher voucher, PayChannel mode) {
                showPayPage(voucher, false, mode);
            }

            @Override
            public void onModeSelected(PayChannel mode) {
                showModeSelect(mode);
            }
        });

        // Reads payData, so the CashierPage must already have become visible.
        payInfo = cashierPage.payData.state;

        // Only voucher choices are handled here; passing true makes the chosen voucher the pay
        // panel's current one.
        voucherPage = new VoucherListView(this, payInfo, new SelectCallback() {

            @Override public void onCloseRequested() {}
            @Override public void onModeSelected(PayChannel channel) {}

            @Override
            public void onVoucherSelected(Voucher voucher, PayChannel mode) {
                showPayPage(voucher, true, mode);
            }
        });

        // Channel choices come back with isRefreshVoucher false, so only a non-null channel
        // updates the panel and its amount.
        modePage = new PayChannelView(this, cashierPage.channelController, new SelectCallback() {

            @Override public void onCloseRequested() {}
            @Override public void onModeSelected(PayChannel mode) {}

            @Override
            public void onVoucherSelected(Voucher voucher, PayChannel mode) {
                showPayPage(voucher, false, mode);
            }
        });

        //设置关闭功能
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 尚未选中权益券时, 挑选默认权益券
        if (voucherPage.selectedVoucher == null) {
            // Default voucher selection. An empty or null voucher list leaves nothing selected.
            // When balance is off, the first voucher is used unless it is disabled. When balance is
            // on, the first voucher is weighed against the balance.
            Voucher voucher = null;
            Voucher picked;
            if (voucherPage.vouchers != null && !voucherPage.vouchers.isEmpty()) {
                VoucherPayState state = voucherPage.voucherStore;
                if (!state.useBalance) {
                    // firstIn supplies the candidate; a null result falls back to getFirstVoucher.
                    if ((voucher = VoucherListView.firstIn(voucherPage.vouchers)) == null) {
                        picked = voucherPage.getFirstVoucher();
                    } else if (voucher.isDisabled()) {
                        picked = null;
                    } else {
                        picked = voucher;
                    }
                } else if (state.useBalance && state.hasVouchers) {
                    // The null check covers only a null element.
                    if ((voucher = voucherPage.vouchers.get(0)) == null) {
                        picked = voucherPage.getFirstVoucher();
                    } else if (voucher.isDisabled()) {
                        // A disabled first element falls back to getFirstVoucher, while in the
                        // no-balance branch it selects nothing.
                        picked = voucherPage.getFirstVoucher();
                    } else {
                        // 比较使用余额与使用权益券后的差额
                        long balanceGap = state.totalAmount - state.balance;
                        // The fen amount is written to the shared state, so it outlasts this
                        // choice. voucherGap is 0 whenever the voucher amount or the total is 0.
                        state.voucherAmount = MoneyUtils.yuanToFen(voucher.amount);
                        long voucherGap = state.voucherAmount != 0L && state.totalAmount != 0L
                                ? state.totalAmount - state.voucherAmount : 0L;
                        // When neither gap is negative, the smaller remainder wins and ties keep
                        // the voucher. With total 1000, balance 300 and voucher 500, the gaps are
                        // 700 and 500, so the voucher is picked; a balance of 800 gives 200 and
                        // picks getFirstVoucher.
                        if (balanceGap >= 0L && voucherGap >= 0L) {
                            picked = balanceGap < voucherGap ? voucherPage.getFirstVoucher() : voucher;
                        } else if (balanceGap >= 0L && voucherGap < 0L) {
                            // An exact balance match uses getFirstVoucher: total 1000, balance
                            // 1000 and voucher 1200 give gaps 0 and -200.
                            picked = balanceGap == 0L ? voucherPage.getFirstVoucher() : voucher;
                        } else if (balanceGap < 0L && voucherGap >= 0L) {
                            // Only an exact voucher match keeps the voucher: total 1000, balance
                            // 1200 and voucher 1000 give gaps -200 and 0.
                            picked = voucherGap == 0L ? voucher : voucherPage.getFirstVoucher();
                        } else if (balanceGap < 0L && voucherGap < 0L) {
                            // The gap closer to zero decides: total 1000, balance 1100 and voucher
                            // 1500 give -100 and -500, so getFirstVoucher is picked.
                            picked = balanceGap > voucherGap ? voucherPage.getFirstVoucher() : voucher;
                        } else {
                            picked = voucher;
                        }
                    }
                } else if (state.useBalance) {
                    // With balance on but hasVouchers false, getFirstVoucher is used without
                    // looking at the list's first element.
                    picked = voucherPage.getFirstVoucher();
                } else {
                    picked = voucher;
                }
            } else {
                picked = null;
            }
            // A null choice is also stored and passed to selectVoucher.
            voucherPage.selectedVoucher = picked;
            voucherPage.selectVoucher(voucherPage.selectedVoucher);
        }
        // Runs whether or not a voucher was already selected, so the panel always starts on the
        // current selection with no channel change.
        showPayPage(voucherPage.selectedVoucher, true, null);
    }

    @Override
    public final int singleLayoutId() {
        return ResourceUtil.getResourceId(context, "bdp_paycenter_pay_body_home", "layout");
    }

    @Override
    public final int multiLayoutId() {
        return ResourceUtil.getResourceId(context, "bdp_paycenter_pay_body_home", "layout");
    }

    @Override
    public final void bindContent(ViewGroup anchor) {
    }

    @Override
    public final void beforeBuild() {

    }

    @Override
    public final void onVisibilityChanged(boolean isVisibleToUser, Bundle bundle) {
        super.onVisibilityChanged(isVisibleToUser, bundle);
    }

    @Override
    public final void onContentBuilt() {
        // The tip area stays when activities are enabled and not hidden and there is an activity,
        // a non-empty promotion list or a non-empty reward list. It also stays for an activity
        // when activities are disabled. For example, enabled, not hidden, no activity, empty
        // promotions and null rewards hides it.
        VoucherPayState state = cashierPage.payData.state;

        // 是否启用 tipLayout
        boolean isEnable = state.activityEnabled
                && (state.hasActivity() && !state.activityHidden
                || !state.activityHidden && state.promotions != null && !state.promotions.isEmpty()
                || !state.activityHidden && state.rewards != null && !state.rewards.isEmpty());
        boolean show = isEnable || state.hasActivity() && !state.activityEnabled;

        if (!show && tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public final void dispatchError(int errId) {
        // Base error handling runs first, then dispatchCode, so the base code path also runs for
        // every error id.
        super.dispatchError(errId);
        dispatchCode(errId);
    }

    @Override
    public final void dispatchCode(int errId) {
        super.dispatchCode(errId);
        if (contentView == null) return;
    }

    @Override
    public final void release() {
        super.release();
        // NoticeView.notices is static, so clearing it affects every NoticeView, not only this
        // view.
        if (NoticeView.notices != null) {
            NoticeView.notices = null;
        }
    }

    @Override
    public final boolean isBackAllowed() {
        return true;
    }

    /**
     * Switches to the voucher list: sets the voucher-select title, hides the activity area and
     * rebuilds the list view.
     */
    public final void refreshTitle() {
        inSubPage = true;

        super.setTitle(ResourceUtils.getStringResource(context, "bdp_paycenter_pay_voucher_select"));
        super.setActivityVisible(false);

        contentView.removeAllViews();
        voucherPage.initView();
        contentView.addView(voucherPage.view);

        // 切换到前置选中的权益券
        if (voucherPage.selectedVoucher != null) {
            // indexOf gives -1 when the selected voucher is not in the list; the adapter is set
            // again before setSelection scrolls to it.
            int position = voucherPage.vouchers.indexOf(voucherPage.selectedVoucher);
            voucherPage.voucherList.setAdapter(voucherPage.adapter);
            voucherPage.voucherList.setSelection(position);
        }
    }

    /**
     * The channel is marked before the page is attached, and the channel view is created once and
     * reused on later visits.
     */
    public final void showModeSelect(PayChannel channel) {

        inSubPage = true;
        super.setTitle(ResourceUtils.getStringResource(context, "bdp_paycenter_pay_mode_select"));
        super.setActivityVisible(false);

        modePage.selectChannel(channel);

        contentView.removeAllViews();
        if (modePage.rootView == null) {
            modePage.createView();
        }
        contentView.addView(modePage.rootView);
    }

    /**
     * isRefreshVoucher decides whether voucher, null included, is applied, and a null channel
     * leaves the panel's channel and amount as they are. The activity area is shown only when the
     * CashierPage has notice data.
     */
    private void showPayPage(Voucher voucher, boolean isRefreshVoucher, PayChannel channel) {
        if (isRefreshVoucher) {
            payPanel.setCurrentVoucher(voucher);
        }
        if (channel != null) {
            payPanel.setCurrentChannel(channel);
            payPanel.refreshAmount();
        }

        inSubPage = false;
        super.setTitle(ResourceUtils.getStringResource(context, "bdp_paycenter_title"));

        // 显示活动入口，通知控制器变更状态
        NoticeData controller = cashierPage.noticeData;
        if (controller != null) {
            super.showActivityArea(controller);
            super.setActivityVisible(true);
        }

        // 设置内容
        contentView.removeAllViews();
        contentView.addView(payPanel.getView());
    }

    @Override
    public final boolean onBackPressed() {
        // The back event is always consumed. From a sub-page it returns to the pay panel without
        // changing the voucher or channel.
        if (inSubPage) {
            showPayPage(null, false, null);
            return true;
        }
        cashierPage.showCloseConfirm();
        return true;
    }

    @Override
    public final void showActivityArea(NoticeData controller) {
        super.showActivityArea(controller);
    }

    @Override
    public final void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public final void setActivityVisible(boolean visible) {
        super.setActivityVisible(visible);
    }

    public interface SelectCallback {
        void onCloseRequested();
        void onVoucherSelected(Voucher voucher, PayChannel channel);
        void onModeSelected(PayChannel channel);
    }
}
