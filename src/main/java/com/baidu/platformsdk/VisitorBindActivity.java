/*
 * Shows a guest user a dialog offering to upgrade to a full account, over a blank layout. onCreate
 * first sets a default "cancelled" result, then builds a ControllerManager and an
 * AccountUpgradeController keyed by the UPGRADE_TYPE extra, and calls showUpgradeGuide. The
 * dialog's buttons lead to one of three paths: finishing through the controller with code -5002,
 * starting a passport account task that finishes the activity when it completes, or opening a
 * give-up confirmation. The static isGuestForbid message, when non-empty, changes most of these
 * paths so the guest cannot simply leave. Back presses and activity results go to the controller
 * manager.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.account.PassportInitializer;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.login.AccountUpgradeController;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.NetworkUtil;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.GuestUpgradeGuideDialog;

/**
 * <p>
 * 向游客显示升级百度账号的引导框。
 * </p>
 */
@SuppressLint("NewApi")
public class VisitorBindActivity extends BaseActivity {

	private String hintText;
	/**
	 * Overwritten in onCreate from the UPGRADE_TYPE extra. Values 1, 2 and 3 choose the hint text;
	 * any other value leaves hintText and upgradeEnabled as they were.
	 */
	private int upgradeType = 1;
	AccountUpgradeController accountController;
	ControllerManager viewController;
	private boolean upgradeEnabled = false;
	
	/**
	 * Static, so it is shared by every instance. When it is non-empty, the text is shown as a
	 * toast and the upgrade button, leaving and give-up paths are blocked or redirected.
	 */
	public static String isGuestForbid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			
			final Activity activity = this;
			// Presets code -2001 with the cancel text, so a finish that sets no other result
			// reports cancellation; the catch below relies on this.
			Intent res = new Intent();
			res.putExtra("intent_key_callback_result_code", -2001);
			res.putExtra("intent_key_callback_result_desc", activity.getString(ResourceUtil.getResourceId(activity, "bdp_passport_visitor_bind_cancel", "string")));
			activity.setResult(Activity.RESULT_OK, res);

			// setFinishOnTouchOutside exists only from API 11, so older devices skip the call.
			if (Build.VERSION.SDK_INT >= 11) {
				setFinishOnTouchOutside(false);
			}
			LayoutInflater mInflater = LayoutInflater.from(this);
			View view = mInflater.inflate(ResourceUtil.getResourceId(this, "bdp_blank", "layout"), null);
			this.setContentView(view);
			adjustWindowForOrientation(getResources().getConfiguration());

			viewController = ControllerManager.create(this, (ViewGroup) view);

			// A missing extras bundle or a missing UPGRADE_TYPE value throws a
			// NullPointerException here (unboxing null), which the catch turns into finish().
			this.upgradeType = (Integer) getIntent().getExtras().get("UPGRADE_TYPE");
			this.accountController = new AccountUpgradeController(viewController, upgradeType);
			showUpgradeGuide();

		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}

	}

	/**
	 * Called from onCreate and again when a forbidden guest declines to give up, so the hint and
	 * the upgrade flag are recomputed on every call.
	 */
	final void showUpgradeGuide() {
		final Activity activity = this;
		switch (upgradeType) {

			case 1 :
				hintText = activity.getString(ResourceUtil.getResourceId(activity, "bdp_account_upgrade_login_hint", "string"));
				// Only type 1 enables the upgrade button, and only while no forbid message is set;
				// types 2 and 3 always disable it.
				upgradeEnabled = true;
				if (!TextUtils.isEmpty(isGuestForbid)){
					upgradeEnabled = false;
				}
				break;
			case 2 :
				hintText = activity.getString(ResourceUtil.getResourceId(activity, "bdp_account_upgrade_float_hint", "string"));
				upgradeEnabled = false;
				break;
			case 3 :
				hintText = activity.getString(ResourceUtil.getResourceId(activity, "bdp_account_upgrade_pay_hint", "string"));
				upgradeEnabled = false;
				break;
			default :
				break;
		}

		if (!activity.isFinishing()) {
			BDPlatformUser user = AccountManager.InstanceHolder.INSTANCE.getCurrentUser(activity);
			final GuestUpgradeGuideDialog	guideDialog = new GuestUpgradeGuideDialog(activity);
			guideDialog.setCanceledOnTouchOutside(false);
			guideDialog.setContent(user.getBaiduAccountName(), hintText);
			guideDialog.setEnterGameListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For a forbidden guest the toast replaces leaving, and the guide stays open.
					if (showIsGuestforbidNote(VisitorBindActivity.this)) {
						return;
					}
					guideDialog.dismiss();
					accountController
							.finishWithResult(-5002, getString(ResourceUtil.getResourceId(VisitorBindActivity.this, "bdp_passport_login", "string")));
				}

			});

			// upgradeEnabled is handed to the dialog together with the listener.
			guideDialog.setUpgradeListener(upgradeEnabled, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without network the activity finishes and the account task is not started.
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						ToastUtil.show(activity, "网络异常请重试");
						accountController.hideLoading();
						activity.finish();
						return;
					}
					// The task's onStart swaps the account controller's view into the blank
					// layout. onFinish toasts the result text, hides loading and ends the
					// activity.
					PassportInitializer accountTask = new PassportInitializer(accountController.getAppContext()) {
						@Override
						public void onStart(Context context) {
							viewController.replace(accountController, null);
						}

						@Override
						public void onFinish(Context context, int resultCode, String resultDesc) {
							ToastUtil.show(context, resultDesc);
							accountController.hideLoading();
							activity.finish();
						}
					};
					AccountApi.startAccountTask(accountController.getAppContext(), accountTask);
					// The guide is dismissed only after the task has been handed to AccountApi.
					guideDialog.dismiss();
				}
			});

			guideDialog.setGiveUpListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the same network check as the upgrade button: without a connection the
					// activity finishes instead of showing the confirmation.
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						ToastUtil.show(activity, "网络异常请重试");
						accountController.hideLoading();
						activity.finish();
						return;
					}
					final Context context = activity;
					final ConfirmDialog dialog = new ConfirmDialog(context);
					dialog.setContent(context.getString(ResourceUtil.getResourceId(context, "bdp_account_giveup_ensure", "string")));
					dialog.setButtonA(context.getString(ResourceUtil.getResourceId(context, "bdp_account_giveup_ensure_comfirm", "string")), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Confirming the give-up broadcasts a login and, if a login callback
							// is registered, starts authentication and passes its result to that
							// callback.
							LoginSession.broadcastLogin(context);
							if (LoginSession.InstanceHolder.instance.loginCallback != null) {
								AccountManager.startAuthenticate(context, true, new ICallback<Void>() {
									@Override
									public void onCallback(int code, String desc, Void data) {
										LoginSession.InstanceHolder.instance.loginCallback.onCallback(code, desc, data);
									}
								});
							}
							
							// In the forbidden case no dismiss listener is installed, so pageEnd
							// must be called here. Otherwise the dismiss above already reaches
							// pageEnd through onDismiss.
							if (!TextUtils.isEmpty(isGuestForbid)) {
								pageEnd(context);
							}
							
						}
					});
					dialog.setButtonB(context.getString(ResourceUtil.getResourceId(context, "bdp_account_giveup_ensure_cancle", "string")), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// A forbidden guest who declines is sent back to the guide. Otherwise
							// the dismiss ends the page through onDismiss.
							if (!TextUtils.isEmpty(isGuestForbid)) {
								showUpgradeGuide();
							}
						}
					});
					// When forbidden, the confirmation cannot be cancelled, and the first back-key
					// event (repeat count 0) is consumed, so only the two buttons close it.
					if (!TextUtils.isEmpty(isGuestForbid)) {
						dialog.setCancelable(false);
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
								if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
									return true;

								} else {
									return false; // 默认返回 false
								}
							}
						});
					}else{
						// Outside the forbidden case, both a cancel and any dismissal, including
						// the button taps above, end the page with -5002.
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pageEnd(context);
							}
						});
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								pageEnd(context);
							}
						});
					}

					dialog.show();
					// The guide is dismissed after the confirmation is shown, so one dialog is
					// always on screen.
					guideDialog.dismiss();
				}
			});

			guideDialog.setColseListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (showIsGuestforbidNote(VisitorBindActivity.this)) {
						return;
					}
					guideDialog.dismiss();
					accountController
							.finishWithResult(-5002, getString(ResourceUtil.getResourceId(VisitorBindActivity.this, "bdp_passport_login", "string")));
				}

			});
			guideDialog.show();
		}

	}

	/**
	 * Finishes through the account controller with code -5002 and the login string, replacing the
	 * preset -2001 result if the controller sets one.
	 */
	public void pageEnd(Context context) {
		accountController
		.finishWithResult(-5002, context.getString(ResourceUtil.getResourceId(context, "bdp_passport_login", "string")));
	}
	
	@Override
	public void onBackPressed() {
		// The controller manager gets the first chance at the back press; the default handling
		// runs only when it returns false.
		if (!viewController.onBackPressed()){
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to the controller manager only; super is not called.
		viewController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustWindowForOrientation(newConfig);
		// Reapplies the window width for the new orientation, then calls hideTop on the controller
		// manager.
		viewController.hideTop();
	}

	/**
	 * In landscape the width is the screen width minus the padding dimension on both sides; for
	 * example, a 1920 px screen with 48 px padding gives 1824 px. In portrait the width is
	 * MATCH_PARENT. Other orientations leave the window untouched, and height is set to
	 * WRAP_CONTENT only when new params are built.
	 */
	private void adjustWindowForOrientation(Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			int screenwidth = DeviceUtils.getScreenWidth(this);
			int dialogwidth = screenwidth - getResources().getDimensionPixelSize(
					ResourceUtil.getResourceId(this, "bdp_account_activity_land_padding", "dimen")) * 2;
			if (params != null) {
				params.width = dialogwidth;
			} else {
				params = new WindowManager.LayoutParams(dialogwidth, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			getWindow().setAttributes(params);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			if (params != null) {
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
			} else {
				params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			getWindow().setAttributes(params);
		}
	}
	
	/**
	 * Returns true after toasting the forbid message, or false when none is set; callers return
	 * early on true.
	 */
	public static boolean showIsGuestforbidNote(Context mContext){
		if (!TextUtils.isEmpty(isGuestForbid)) {
			Toast.makeText(mContext, isGuestForbid, Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}
}
