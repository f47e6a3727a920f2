/*
 * Base page for a payment cashier that shows the amount dialogs, the loading tip and a close
 * confirmation over the controller manager's activity. The ExtendDialog is always updated through
 * a Handler on the main looper, so callers on any thread reach it on the UI thread. The close
 * dialog is built and shown on the calling thread. One ExtendDialog is created lazily and shared
 * by the pay and the insufficient-bean flows, so values from an earlier call remain unless a later
 * call passes a non-empty replacement. Subclasses report results through payWithOrder or
 * payWithBean, which set hasPayInfo and errorMessage before dispatching.
 */
package com.baidu.platformsdk.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.controller.PageController;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * 收银台弹窗
 * 
 */
public abstract class CashierDialog extends PageController {

	/**
	 * Set to true by beginPayment after it dispatches an empty result; nothing in this class sets
	 * it back.
	 */
	boolean started = false;

    /**
     * 是否已上报支付结果
     * 默认是false
     */
    boolean hasPayInfo = false;
	/**
	 * Holds the activity itself, while getContext returns the application context instead.
	 */
	protected Context context;
	private Handler handler;
	private Activity activity;
	private ExtendDialog extendDialog;
	private CloseConfirmDialog closeDialog;

	public CashierDialog(ControllerManager manager) {
		super(manager);
		activity = manager.activity;
		context = activity;
		// Binding to the main looper makes every postToUi runnable execute on the UI thread,
		// whichever thread posts it.
		handler = new Handler(getAppContext().getMainLooper());
	}

	public void onPrepare() {
	}

	public final Context getContext() {
		return getAppContext();
	}

	/**
	 * Message stored by payWithOrder or payWithBean just before dispatchResult is called.
	 */
	String errorMessage;

	private void postToUi(Runnable r) {
		handler.post(r);
	}

	public final void showLoadingTips() {
		showLoading(ResourceUtils.getStringResource(activity, "bdp_dialog_loading_paycenter_tips"));
	}

	/**
	 * Hides the loading indicator, posted to the UI thread.
	 */
	public final void hideLoadingOnUi() {
		postToUi(new Runnable() {
			@Override
			public void run() {
				hideLoading();
			}
		});
	}

	/**
	 * 显示扩展弹窗
	 * 
	 * @param cardType 游戏卡类型
	 * @param amount 游戏卡充值总额
	 * @param goodPrice 实际支付金额
	 * @param beanSave 可用百度币数量
	 * @param exchangeTips 游戏卡兑换文案
	 * @param ensureListener 确定按钮点击事件
	 * @param cancelListener 取消按钮点击事件
	 */
	protected final void showPayDialog(final int cardType, final String amount, final String goodPrice, final String beanSave, final String exchangeTips, 
			final View.OnClickListener ensureListener, final View.OnClickListener cancelListener) {
		if (extendDialog == null) {
			// Created on the calling thread the first time either dialog method runs; its content
			// is filled later, on the UI thread.
			extendDialog = new ExtendDialog.Builder(manager.activity).dialog;
		}
		postToUi(new Runnable() {
			@Override
			public void run() {
				// Empty or null strings skip their setter, so the dialog keeps whatever an earlier
				// showPayDialog or showBeanDialog call set for that line.
				if (!TextUtils.isEmpty(amount)) {
					extendDialog.setCardAmount(cardType, amount);
				}
				if (!TextUtils.isEmpty(goodPrice)) {
					extendDialog.setGoodPrice(goodPrice);
				}
				if (!TextUtils.isEmpty(beanSave)) {
					extendDialog.setBeanSave(beanSave);
				}
				if (!TextUtils.isEmpty(exchangeTips)) {
					extendDialog.setExchangeTips(exchangeTips);
				}
		
				// Both listeners are replaced on every call, even with null.
				extendDialog.setEnsureListener(ensureListener);
				extendDialog.setCancelListener(cancelListener);
				// Fields are set and show() is called on the UI thread.
				extendDialog.show();
			}
		});
	}
	
	/**
	 * 显示百度币不足提示弹窗
	 * 
	 * @param cardType 游戏卡类型
	 * @param amount 游戏卡充值总额
	 * @param goodPrice 实际支付金额
	 * @param failBean 不足百度币数量
	 * @param exchangeTips 游戏卡兑换文案
	 * @param ensureListener 确定按钮点击事件
	 * @param cancelListener 取消按钮点击事件
	 */
	protected final void showBeanDialog(final int cardType, final String amount, final String goodPrice, final String failBean, final String exchangeTips, 
			final View.OnClickListener ensureListener, final View.OnClickListener cancelListener) {
		if (extendDialog == null) {
			extendDialog = new ExtendDialog.Builder(manager.activity).dialog;
		}
		postToUi(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(amount)) {
					extendDialog.setCardAmount(cardType, amount);
				}
				if (!TextUtils.isEmpty(goodPrice)) {
					extendDialog.setGoodPrice(goodPrice);
				}
				if (!TextUtils.isEmpty(failBean)) {
					// failBean shares the bean line with beanSave, so whichever of the two is
					// applied last decides that line's text.
					extendDialog.setFailBean(failBean);
				}
				if (!TextUtils.isEmpty(exchangeTips)) {
					extendDialog.setExchangeTips(exchangeTips);
				}
		
				extendDialog.setEnsureListener(ensureListener);
				extendDialog.setCancelListener(cancelListener);
				extendDialog.show();
			}
		});
	}

	/**
	 * 隐藏支付金额相关弹窗
	 */
	public final void dismissDialog() {
		// Posting keeps the dismiss behind any show still queued on the UI thread; a null dialog
		// means none was ever created.
		postToUi(new Runnable() {
			@Override
			public void run() {
				if (extendDialog != null) {
					extendDialog.dismiss();
				}
			}
		});
	}

	protected final synchronized <T> void beginPayment() {
		// The empty result is dispatched before started turns true, both under this instance's
		// lock.
		dispatchEmptyResult();
		started = true;
	}

	protected abstract void onPayFinished();

	public final void showCloseConfirm() {
		// Built once and kept, so later calls show the same dialog with the same listeners.
		if (closeDialog == null) {
			// create dialog if not exists
			CloseConfirmDialog.Builder dialogBuilder = new CloseConfirmDialog.Builder(
					activity);
			dialogBuilder
					.setEnsureListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirm logs the close, finishes the manager and then dismisses; the
							// listeners read closeDialog, which is assigned below before show can
							// make them clickable.
							LogStore.getInstance(getAppContext()).record("cashier_close");
							manager.finish();
							closeDialog.dismiss();
						}
					});
			dialogBuilder.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog.dismiss();
				}
			});
			closeDialog = dialogBuilder.dialog;
		}
		// Runs on the calling thread, unlike the posted ExtendDialog calls.
		closeDialog.show();
	}

	@Override
	public void onOrientationChanged() {
		super.onOrientationChanged();
		// Only dialogs currently showing are resized.
		if (extendDialog != null && extendDialog.isShowing()) {
			extendDialog.resizeWindow();
		}
		if (closeDialog != null && closeDialog.isShowing()) {
			closeDialog.resizeWindow();
		}
	}
	
	/**
	 * 上报订单支付结果
	 */
	public final void payWithOrder(String message) {
		// Records that a result was reported and keeps the message before dispatching; result 0 marks
		// an order payment.
		hasPayInfo = true;
		errorMessage = message;
		dispatchResult(0);
	}
	
	/**
	 * 上报百度币支付结果
	 */
	public final void payWithBean(String message) {
		// Same steps as payWithOrder, dispatching result 1 for the bean payment.
		hasPayInfo = true;
		errorMessage = message;
		dispatchResult(1);
	}
}
