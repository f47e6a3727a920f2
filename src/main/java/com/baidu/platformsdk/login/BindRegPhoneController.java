/*
 * Builds the panel whose single button opens the phone registration page (login type 5) to bind a
 * new account to a guest. The page reports to onLoginResult on this object. On success the current
 * passport session is verified, and RegLoginCallback passes the outcome to the LoginResultListener
 * given to the constructor. Failures only show a toast.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

public final class BindRegPhoneController implements View.OnClickListener, LoginCallback {
	BaseController controller;
	private boolean initialized;
	View view;
	private Button regButton;
	private Context context;
	LoginResultListener listener;	
	
	public BindRegPhoneController(BaseController controller, LoginResultListener listener) {
		this.controller = controller;
		initialized = false;
		this.listener = listener;
		initView();
	}
	
	/**
	 * Called from the constructor; it stores the app context that is later used for the loading
	 * text and the verify task.
	 */
	final void initView() {
		this.context = controller.getAppContext();
		this.view = LayoutInflater.from(context).inflate(
				ResourceUtil.getResourceId(context,
						"bdp_view_controller_account_visitor_bind_bd_regphone", "layout"), null);
		this.regButton = (Button) view.findViewById(ResourceUtil.getResourceId(this.context,
				"btnReg", "id"));
		
		bindListeners();
	}
	
	private void bindListeners() {
		regButton.setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		if (v == regButton) {
			// Passes this object so the page's result comes back through onLoginResult.
			SapiWebActivityNew.startHorizontalScreenLogin(controller.manager.activity, 5, this);
		}
	}

	@Override
	public final void onLoginResult(int returnCode, String message) {
		if (returnCode == 0) {
			// As in AccountBindController, a null session is reported as a login failure.
			SapiAccount session = SapiAccountManager.getInstance().getSession();
			if (session == null) {
				ToastUtil.show(controller.getAppContext(), controller.manager.activity.getString(ResourceUtil.getResourceId(controller.manager.activity, "bdp_error_fail_login", "string")));
				// No loading has been shown yet, so none needs hiding on this return.
				return;
			}
			// Loading is shown only after the session check; RegLoginCallback hides it.
			controller.showLoading(ResourceUtil.getResourceId(context, "bdp_dialog_loading_account_created_login", "string"));
			String bduss = session.bduss;
			String bdusername = session.username;
			String uid = session.uid;
			AccountApi.startVerifyTask(context, bdusername, bduss, uid, new RegLoginCallback(this, bdusername));
		} else {
			Logger.log("BaiduPlatformSDK", "pass login fail");
			// A null message falls back to the generic login failure string.
			if (message == null)
				message = controller.manager.activity.getString(ResourceUtil.getResourceId(controller.manager.activity, "bdp_error_fail_login", "string"));
			ToastUtil.show(controller.getAppContext(), message);
		}
	}
}
