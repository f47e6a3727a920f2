/*
 * Cashier dialog step for setting a pay password. Both of its pages are SetPasswordView instances,
 * differing only in useSingleLayout. The view reports the entered password or a skip through the
 * public callback field, and paymentListener is notified when the module is prepared.
 */
package com.baidu.platformsdk.pay.setpassword;

import android.os.Bundle;

import com.baidu.platformsdk.callback.ActionCallback;
import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.dialog.CashierDialog;

/**
 * 设置计费密码Module。
 */
public final class SetPasswordModule extends CashierDialog {

	public PasswordCallback callback;
	public String title;
	public String subtitle;
	public ActionCallback paymentListener;

	public SetPasswordModule(ControllerManager baseManager) {
		super(baseManager);
	}

	@Override
	public final ChildController createPrimaryPage(
			ControllerManager baseManager) {
		// The primary page uses the single layout; the secondary page below uses the multi layout,
		// which also adds a hidden tips view.
		SetPasswordView view = new SetPasswordView(baseManager, this);
		view.useSingleLayout = true;
		return view;
	}

	@Override
	public final ChildController createSecondaryPage(
			ControllerManager baseManager) {
		SetPasswordView view = new SetPasswordView(baseManager, this);
		view.useSingleLayout = false;
		return view;
	}

	@Override
	public final void onPrepare() {
		// Only notifies paymentListener when one has been assigned; nothing else happens during
		// preparation.
		if (paymentListener != null) {
			paymentListener.onComplete();
		}
	}

	@Override
	public final void onVisibilityChanged(boolean visible, Bundle data) {
		super.onVisibilityChanged(visible, data);
	}

	@Override
	public final void onPayFinished() {
		// Finishing a payment and refresh both restart the flow through beginPayment.
		beginPayment();
	}
	
	public final void refresh(){
		beginPayment();
	}
}
