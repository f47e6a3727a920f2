/*
 * Runs the cashier dialog. Both page factories return a PayBodyView with the same fixed-account
 * layout. Becoming visible builds the voucher controller, loads the payment channels and loads the
 * notices. PayBodyView reads payData, channelController and noticeData from this page, so they
 * must exist before its content is set up. Hiding the page destroys any flow and dispatches 9998,
 * exitWithCancel dispatches 9999, and release clears the flow, the state objects, and the channel
 * and notice lists.
 */
package com.baidu.platformsdk.pay.cashier;

import android.os.Bundle;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.marquee.NoticeData;
import com.baidu.platformsdk.pay.paymethod.PayChannelManager;
import com.baidu.platformsdk.pay.voucher.VoucherPayController;
import com.baidu.platformsdk.pay.channel.balance.PasswordDialog;
import com.baidu.platformsdk.pay.channel.flow.PayFlowManager;
import com.baidu.platformsdk.pay.dialog.CashierDialog;
import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.pay.model.LabelValue;
import com.baidu.platformsdk.pay.model.PayAccount;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PriceInfo;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银台页面
 */
public final class CashierPage extends CashierDialog {

    /** 支付方式 **/
    public int payMode = 1;
    /**
     * Recreated each time the page becomes visible; PayBodyView reads its state for default
     * voucher selection and the tip area.
     */
    public VoucherPayController payData;
    /**
     * Recreated on every visible event and reloaded by onPrepare; release clears its selected and
     * default channels and empties both of its channel lists.
     */
    public PayChannelManager channelController;
    /**
     * Created lazily by onPayFinished with this page as host, destroyed when the page is hidden,
     * and destroyed and nulled in release.
     */
    public PayFlowManager payFlowCenter;

    // 权益支付状态
    public PayDetail paymentState;
    public LabelValue payFlowEvent;
    public ActionList payResult;
    PayAccount payInfoState;
    public PriceInfo payAction;

    /** 权益信息栏 **/
    NoticeData noticeData;

    private boolean cancelled = false;
    private boolean paused = false;

    private PasswordDialog passwordDialog;
    /**
     * Created by the first addCloseListener call; every stored listener is notified on orientation
     * change.
     */
    private List<CloseListener> closeListeners;

    private ControllerManager controllerManager;

    public CashierPage(ControllerManager controllerManager) {
        super(controllerManager);
        this.controllerManager = controllerManager;
    }

    /**
     * Both factories build identical views: layoutType 1 replaces the view's default of 2, and one
     * layout id fills both extraLayoutId and layoutResId.
     */
    @Override
    public final ChildController createPrimaryPage(ControllerManager manager) {
        PayBodyView bodyView = new PayBodyView(manager, this);
        bodyView.useSingleLayout = true;
        bodyView.extraLayoutId = ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_view_fix_account_new", "layout");
        bodyView.layoutResId = ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_view_fix_account_new", "layout");
        bodyView.layoutType = 1;
        return bodyView;
    }

    @Override
    public final ChildController createSecondaryPage(ControllerManager manager) {
        PayBodyView bodyView = new PayBodyView(manager, this);
        bodyView.useSingleLayout = true;
        bodyView.extraLayoutId = ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_view_fix_account_new", "layout");
        bodyView.layoutResId = ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_view_fix_account_new", "layout");
        bodyView.layoutType = 1;
        return bodyView;
    }

    @Override
    public final void onVisibilityChanged(boolean visible, Bundle bundle) {
        // The base dialog updates first. Becoming visible logs "cashier" and replaces all three
        // data holders, then returns early, so the hide path below runs only when visible is
        // false.
        super.onVisibilityChanged(visible, bundle);

        if (visible) {
            LogStore.getInstance(getAppContext()).record("cashier");
            // 初始化数据
            payData = new VoucherPayController(this, controllerManager);
            channelController = new PayChannelManager(this);
            channelController.loadChannels();
            noticeData = new NoticeData(this);
            noticeData.loadNotices();
            return;
        }
        if (payFlowCenter != null) {
            payFlowCenter.destroyFlow();
        }
        dispatchResult(9998);
    }

    /**
     * Sends 9999, a different code from the 9998 sent when the page is hidden.
     */
    public final void exitWithCancel() {
        dispatchResult(9999);
    }

    /**
     * Takes the same path as a finished payment: beginPayment, then lazy creation of the flow
     * manager.
     */
    public final void reload() {
        onPayFinished();
    }

    /**
     * beginPayment runs before the flow check, so on the first call payFlowCenter is still null
     * while it runs; later calls reuse the existing manager.
     */
    @Override
    public final void onPayFinished() {
        // 初始化支付流程
        beginPayment();

        if (payFlowCenter == null) {
            payFlowCenter = new PayFlowManager();
            payFlowCenter.host = this;
        }
    }

    @Override
    public final void release() {
        super.release();
        if (payFlowCenter != null) {

            // 销毁流程管理
            Logger.debug();
            // The host link is dropped only after destroyFlow has run.
            payFlowCenter.destroyFlow();
            if (payFlowCenter.host != null) {
                payFlowCenter.host = null;
            }
            payFlowCenter = null;
        }

        // 释放所有未完整置空的状态对象
        paymentState = null;
        payFlowEvent = null;
        payResult = null;
        payInfoState = null;
        payAction = null;

        // 释放数据控制器
        channelController.selectedChannel = null;
        channelController.defaultChannel = null;
        if (channelController.channels != null) {
            channelController.channels.clear();
            channelController.channels = null;
        }
        if (channelController.availableChannels != null) {
            channelController.availableChannels.clear();
            channelController.availableChannels = null;
        }
        if (noticeData.notices != null) {
            noticeData.notices.clear();
            noticeData.notices = null;
        }
    }

    /**
     * Reloads channels and notices on the existing holders instead of recreating them as the
     * visible path does.
     */
    @Override
    public final void onPrepare() {
        channelController.loadChannels();
        noticeData.loadNotices();
    }

    /**
     * Returns false when no payment state is set; otherwise returns its isBeanPay flag.
     */
    public final boolean hasActiveChannel() {
        if (paymentState == null) {
            return false;
        }
        return paymentState.isBeanPay;
    }

    @Override
    public final void onOrientationChanged() {
        // After the base handles rotation, each close listener is called, then a showing password
        // dialog is resized to the new window.
        super.onOrientationChanged();
        if (closeListeners != null) {
            for (CloseListener listener : closeListeners) {
                listener.onClose();
            }
        }
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.resizeWindow();
        }
    }

    /**
     * The list is created even for a null listener. Nulls are not stored, and a duplicate is added
     * again, so it is notified twice.
     */
    public final void addCloseListener(CloseListener listener) {
        if (closeListeners == null) {
            closeListeners = new ArrayList<>();
        }
        if (listener == null) {
            return;
        }
        closeListeners.add(listener);
    }

    public interface CloseListener {
        void onClose();
    }
}
