/*
 * Runs the select-account screen, where the user picks loginButton, wxLoginButton, qqLoginButton
 * or the guest button. Each of the first three shows a loading dialog, initializes the passport
 * library and, once it starts, opens the matching login. A successful login comes back through
 * onLoginResult, which checks the account on the server and lets AccountLoginCallback finish the
 * flow. The guest button logs in locally in weak-line mode and otherwise checks the user on the
 * server. When the login types equal "0" the guest button becomes a cancel button, and canCancel
 * decides whether it or back can cancel.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.account.PassportInitializer;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

public final class SelectAccountLoginController extends BaseController implements LoginCallback {
	/**
	 * Set to this in createView; onViewCreated and onLoginResult use it, so createView must run
	 * first.
	 */
	SelectAccountLoginController controller;
    private TextView titleText;
	private LinearLayout loginButton;
	private LinearLayout wxLoginButton;
	private LinearLayout qqLoginButton;
	private LinearLayout guestLoginButton;
	private TextView guestLoginText;
	/**
	 * When false, back presses are consumed and the cancel button does nothing.
	 */
	public boolean canCancel = true;
	boolean showCancel;

	public SelectAccountLoginController (ControllerManager manager, String loginTypes) {
		super(manager);
		// loginTypes must not be null; any value other than "0" keeps the guest button, while "0"
		// turns it into a cancel button.
		showCancel = !loginTypes.equals("0");
	}

	@Override
	public final View createView(Activity activity) {

		controller = this;

		LayoutInflater inflater = LayoutInflater.from(activity);
		int layoutId = ResourceUtil.getResourceId(activity, "bdp_view_select_account_login", "layout");

		View view = inflater.inflate(layoutId, null);

		titleText = (TextView) view.findViewById(ResourceUtil.getResourceId(activity, "txtTitle", "id"));
        loginButton = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(activity, "btnLogin", "id"));
		wxLoginButton = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(activity, "btnOtherLoginWx", "id"));
		qqLoginButton = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(activity, "btnOtherLoginQQ", "id"));
		guestLoginButton = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(activity, "btnGuestLogin", "id"));
		guestLoginText = (TextView) view.findViewById(ResourceUtil.getResourceId(activity, "btnGuestLoginTxt", "id"));
		LogStore.forContext(manager.activity).record("start_login");

		return view;
    }

	@Override
	public final void onVisibilityChanged (boolean show, Bundle arguments) {
		// Only a change to visible triggers onOrientationChanged; hiding does nothing.
		if (show) {
			onOrientationChanged();
		}
	}

	@Override
    public final void onViewCreated(final Activity activity, View view) {
		// Shared by the three login buttons; onStart tells them apart by comparing the clicked
		// view with each button field.
		View.OnClickListener loginListener = new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				PassportInitializer passportInitializer = new PassportInitializer(getAppContext()) {
					@Override
					public void onFinish(Context context, int code, String msg) {
						ToastUtil.show(context, msg);
						controller.hideLoading();
					}
					@Override
					public void onStart(Context context) {
						if (view == loginButton) {
							LogStore.forContext(context).record("login_baidu_click");
							SapiWebActivityNew.show(activity, 4, controller);
						} else if (view == wxLoginButton) {//微信登錄
							ThirdPartyLoginHelper helper = new ThirdPartyLoginHelper(controller, controller);
							helper.loginWeixin(1);
						} else if (view == qqLoginButton) {//qq登錄
							ThirdPartyLoginHelper helper = new ThirdPartyLoginHelper(controller, controller);
							helper.loginQq(1);
						}
						// The loading dialog is closed once the chosen login has been started, not
						// when it ends.
						controller.hideLoading();
					}
				};
				controller.showLoading((String) null);
				AccountApi.startAccountTask(getAppContext(), passportInitializer);
			}
		};

        loginButton.setOnClickListener(loginListener);
		wxLoginButton.setOnClickListener(loginListener);
		qqLoginButton.setOnClickListener(loginListener);

		// When LoginPage.isPassportAvailable returns false, the wx and qq buttons are hidden and
		// only loginButton remains of the three.
		if (!LoginPage.isPassportAvailable()) {
			qqLoginButton.setVisibility(View.GONE);
			wxLoginButton.setVisibility(View.GONE);
		}


		guestLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogStore.forContext(manager.activity).record("start_login_guest");

				// In weak-line mode the guest logs in locally and the flow finishes 600 ms later,
				// with no server check.
				if(BDGameSDK.getSetting() != null &&
						BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
					GuestLogin.loginAsGuest(getAppContext());
					Handler handler =  new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishWithResult(0,
									getAppContext().getString(ResourceUtil.getResourceId(getAppContext(), "bdp_passport_login", "string")));
							LogStore.forContext(manager.activity).record("guest_set");
						}
					}, 600);
					return ;
				}

				showLoading(ResourceUtil.getResourceId(getAppContext(), "bdp_dialog_loading_login", "string"));
				// Otherwise the server checks the user; code 0 finishes with the login message and
				// any other code shows msg as a toast.
				AccountApi.startUserCheck(getAppContext(), new ICallback<Object>() {
					@Override
					public void onCallback(int resultCode, String msg, Object data) {
						hideLoading();
						Context context = getAppContext();
						if (resultCode == 0) {
							LogStore.forContext(manager.activity).record("guest_set");
							finishWithResult(0,
									context.getString(ResourceUtil.getResourceId(context, "bdp_passport_login", "string")));
						} else {
							ToastUtil.show(getAppContext(), msg);
						}
					}
				});
			}
		});

		// This listener replaces the guest listener set above, so with showCancel false the button
		// only cancels, finishing with code -1002.
		if(!showCancel) {
			guestLoginText.setText("取消");
			guestLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View view) {
					if(canCancel) {
						LogStore.forContext(controller.getAppContext()).record("login_cancle");
						controller.finishWithResult(-1002, controller.manager.activity.getString(ResourceUtil.getResourceId
								(controller.manager.activity, "bdp_passport_login_cancel", "string")));
					}
				}
			});
			// canCancel is read here once, when the view is created, but the click handler reads
			// it again on every click.
			if (!canCancel) {
				guestLoginText.setText("");
			}
		}
	}

	@Override
	public final boolean onBackPressed () {
		// Returning true consumes the back press, so the screen stays when cancelling is off.
		if(canCancel) {
			return super.onBackPressed();
		} else {
			return true;
		}
	}

	@Override
	public final void onLoginResult(int resultCode, String msg) {
		Logger.flush();
		if (resultCode == 0) {
			LogStore.forContext(controller.manager.activity).record("login_success");
			// The loading dialog opened here is closed by AccountLoginCallback when the account
			// check answers.
			controller.showLoading(ResourceUtil.getResourceId(
					controller.getAppContext(), "bdp_dialog_loading_login", "string"));
			// Reads bduss, username and uid from the current session, to check the account on the
			// server and to set the StatService user id.
			SapiAccount account = SapiAccountManager.getInstance().getSession();
			final String bduss = account.bduss;
			final String username = account.username;
			ICallback<Object> loginCallback = new AccountLoginCallback(this, username);
			AccountApi.startCheckAccount(
					controller.getAppContext(),
					username,
					bduss,
					account.uid,
					loginCallback);
			StatService.setUserId(
					controller.getAppContext(), account.uid);
		} else {
			Logger.error("BaiduPlatformSDK", "pass login fail");
			String message;
			// A null msg falls back to the generic login failure string.
			if (msg != null) {
				message = msg;
			} else {
				message = controller.manager.activity.getString(ResourceUtil.getResourceId(
						controller.manager.activity, "bdp_error_fail_login", "string"));
			}
			ToastUtil.show(controller.getAppContext(), message);
		}
	}

	/**
	 * Shows a confirm dialog naming the account: the left button only dismisses it, while the
	 * right one dismisses it and asks the system to view a support page.
	 */
	public static void showForbiddenDialog (final Context context, String accountName) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(context);
		confirmDialog.setContent(ResourceUtils.getFormattedString(context, "bdp_account_forbidden", accountName));
		String dialogButtonLeft = ResourceUtils.getStringResource(context, "bdp_account_forbidden_cancle");
		confirmDialog.setButtonA(dialogButtonLeft, new View.OnClickListener () {
			@Override
			public void onClick(View view) {
				confirmDialog.dismiss();
			}
		});
		String dialogButtonRight = ResourceUtils.getStringResource(context, "bdp_account_forbidden_connect");
		confirmDialog.setButtonB(dialogButtonRight, new View.OnClickListener () {
			@Override
			public void onClick(View view) {
				confirmDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri url = Uri.parse("https://support.example/contact?_type=wpa&qidian=true");
				intent.setData(url);
				context.startActivity(intent);
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}
}
