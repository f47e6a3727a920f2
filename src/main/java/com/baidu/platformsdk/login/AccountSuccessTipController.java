/*
 * Shows a page that confirms an account action, with title, account, tip and remark text taken
 * from the Bundle passed when the page becomes visible. createView inflates the layout and keeps
 * the widgets in fields. onViewCreated makes both the close icon and the OK button finish through
 * the controller manager, and onVisibilityChanged fills in the text. createView must run before
 * the other two, because they use the fields it sets.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;

public final class AccountSuccessTipController extends BaseController {
	private TextView titleView;
	private ImageView closeButtonView;
	private TextView accountView;
	private TextView tipView;
	private TextView remarkView;
	private Button okButton;

	public AccountSuccessTipController(ControllerManager controllerManager) {
		super(controllerManager);
	}

	@Override
	public final View createView(final Activity activity) {
		View view = LayoutInflater.from(activity).inflate(
				ResourceUtil.getResourceId(getAppContext(),
						"bdp_view_controller_account_success_tip", "layout"), null);
		titleView = (TextView) view.findViewById(ResourceUtil.getResourceId(
				getAppContext(), "txtTitle", "id"));
		closeButtonView = (ImageView) view.findViewById(ResourceUtil.getResourceId(
				getAppContext(), "imgClose", "id"));
		accountView = (TextView) view.findViewById(ResourceUtil.getResourceId(
				getAppContext(), "txtAccount", "id"));
		tipView = (TextView) view.findViewById(ResourceUtil.getResourceId(
				getAppContext(), "txtTip", "id"));
		remarkView = (TextView) view.findViewById(ResourceUtil.getResourceId(
				getAppContext(), "txtRemark", "id"));
		okButton = (Button) view.findViewById(ResourceUtil.getResourceId(
				getAppContext(), "btnOk", "id"));
		return view;
	}

	@Override
	public final void onViewCreated(Activity activity, View view) {
		// Close and OK behave the same way: both call manager.finish.
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				AccountSuccessTipController.this.manager.finish();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				AccountSuccessTipController.this.manager.finish();
			}
		});

		// Super is called only after both listeners are wired.
		super.onViewCreated(activity, view);
	}

	@Override
	public final void onVisibilityChanged(boolean visible , Bundle bundle) {
		// Hiding the page, or showing it without a bundle, leaves the previous text in place; a
		// missing key passes null to setText, which shows empty text.
		if (visible && bundle != null) {
			titleView.setText(bundle.getString("bundle_key_title"));
			accountView.setText(bundle.getString("bundle_key_account"));
			tipView.setText(bundle.getString("bundle_key_tip"));
			remarkView.setText(bundle.getString("bundle_key_remark"));
		}
		
		super.onVisibilityChanged(visible, bundle);
	}
}
