/*
 * Builds the panel that lets a guest account be upgraded by binding a Baidu account, or a WeChat
 * or QQ account through ThirdPartyLoginHelper. A tap on any of the three buttons shows loading and
 * runs an account task. When that task starts, the tapped button picks the login flow, and each
 * flow reports back through onLoginResult on this object. A successful login reads the current
 * passport session and starts a verify task, and BindLoginCallback hands that task's outcome to
 * the LoginResultListener given to the constructor. The controller supplies the activity, the app
 * context and the loading indicator.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.account.PassportInitializer;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

public final class AccountBindController implements View.OnTouchListener, LoginCallback {
	private View view;
	private LinearLayout loginButton;
	private LinearLayout wxButton;
	private LinearLayout qqButton;
	private boolean loginEnabled;
	private int mode;
	private Context context;
	BaseController controller;
	LoginResultListener listener;
	
	/**
	 * Inflates the view at once, so getView returns an already built view.
	 */
	public AccountBindController(BaseController controller, LoginResultListener listener) {
		this.controller = controller;
		loginEnabled = true;
		this.listener = listener;
		mode = 1;
		initView();
	}

	private void initView() {
		// Application context from the controller, used for inflating and for resource lookups
		// here and inside the click handler.
		context = controller.getAppContext();

		view = LayoutInflater.from(context).inflate(
				ResourceUtil.getResourceId(context,
						"bdp_view_controller_account_visitor_bind_bd_account", "layout"), null);
		loginButton = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(context,
				"btnLogin", "id"));
		wxButton = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(context,
				"btnOtherLoginWx", "id"));
		qqButton = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(context,
				"btnOtherLoginQQ", "id"));

		bindListeners();
	}

	private void bindListeners() {
		loginButton.setOnTouchListener(this);

		// One listener serves all three buttons and compares the tapped view with the fields to
		// choose the flow, so the fields must be set before any click arrives.
		View.OnClickListener clicker = new View.OnClickListener() {
			public final void onClick(final View v) {
				PassportInitializer action = new PassportInitializer(context) {
					@Override
					public final void onFinish(final Context context,
							final int returnCode, final String message) {
						ToastUtil.show(context, message);
						controller.hideLoading();
					}

					@Override
					public final void onStart(final Context context) {
						if (v == loginButton) {
							LogStore.getInstance(controller.manager.activity).record("guest_up_baidu_click");
							SapiWebActivityNew.startHorizontalScreenLogin(controller.manager.activity, 8, AccountBindController.this);
						} else if (v == wxButton) {
							ThirdPartyLoginHelper helper = new ThirdPartyLoginHelper(controller, AccountBindController.this);
							helper.loginWeixin(2);
						} else if (v == qqButton) {
							ThirdPartyLoginHelper helper = new ThirdPartyLoginHelper(controller, AccountBindController.this);
							helper.loginQq(2);
						}
						controller.hideLoading();
					}
				};
				
				// Loading is shown before the task starts; onStart or onFinish hides it.
				controller.showLoading(null);
				AccountApi.startAccountTask(context, action);
			}
		};
		
		loginButton.setOnClickListener(clicker);
		wxButton.setOnClickListener(clicker);
		qqButton.setOnClickListener(clicker);
		
		// Without passport availability only the Baidu login button stays visible.
		if (!LoginPage.isPassportAvailable()) {
			qqButton.setVisibility(View.GONE);
			wxButton.setVisibility(View.GONE);
		}
		
		enableLoginButton();
	}
	
	private void enableLoginButton() {
		this.loginButton.setEnabled(true);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public final View getView() {
		if (view == null) {
			initView();
		}
		return view;
	}

	@Override
	public final void onLoginResult(int returnCode, String message) {
		// Zero means success; the third-party listeners send 0 with an empty message on success
		// and -1001 on failure.
		if (returnCode == 0) {
			controller.showLoading(ResourceUtil.getResourceId(controller.getAppContext(), "bdp_dialog_loading_login", "string"));
			SapiAccount session = SapiAccountManager.getInstance().getSession();
			// Loading was just shown, so it must be hidden on this early return.
			if (session == null) {
				String msg = controller.manager.activity.getString(ResourceUtil.getResourceId(controller.manager.activity, "bdp_error_fail_login", "string"));
				ToastUtil.show(controller.getAppContext(), msg);
				controller.hideLoading();
				return;
			}
			String bduss = session.bduss;
			String bdusername = session.username;
			String uid = session.uid;
			// BindLoginCallback hides the loading and forwards the verify result to the listener.
			AccountApi.startVerifyTask(controller.getAppContext(), bdusername, bduss, uid, new BindLoginCallback(this, bdusername));
		} else {
			Logger.log("BaiduPlatformSDK", "pass login fail");
			// A null message falls back to the generic login failure string.
			if (message == null)
				message = controller.manager.activity.getString(ResourceUtil.getResourceId(controller.manager.activity, "bdp_error_fail_login", "string"));
			ToastUtil.show(controller.getAppContext(), message);
		}
	}
}
