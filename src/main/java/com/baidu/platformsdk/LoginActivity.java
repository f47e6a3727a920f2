/*
 * Runs the SDK login screen as a single live activity, guarded by a static flag so that a second
 * launch while one is alive finishes at once. onCreate first records a cancel result, then either
 * shows an AutoLoginController or goes straight to autoLogin(). On the auto-login path it tries a
 * cached user in weak-network mode, and otherwise fetches stored login info. A valid passport is
 * initialized and auto-logged in after a delay; without one, the login status check picks between
 * autoLogin() and the panel's own auto-login. autoLogin() ends in a guest login when loginLocal is
 * set, or in a login page chosen by showManualLogin_().
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.account.PassportInitializer;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.login.AutoLoginController;
import com.baidu.platformsdk.login.AutoLoginResultHandler;
import com.baidu.platformsdk.login.AutoLoginSkipListener;
import com.baidu.platformsdk.login.AutoLoginSkipListener2;
import com.baidu.platformsdk.login.AutoLoginSuccessTask;
import com.baidu.platformsdk.login.AutoLoginTask;
import com.baidu.platformsdk.login.GuestLogin;
import com.baidu.platformsdk.login.LoginPage;
import com.baidu.platformsdk.login.Passport;
import com.baidu.platformsdk.login.SelectAccountLoginController;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.PhoneUtils;

@SuppressLint("NewApi")
public class LoginActivity extends BaseLoginActivity {
	
	/**
	 * Intent extra read in onCreate; it defaults to true, so the auto-login panel appears unless
	 * the caller passes false.
	 */
	public static final String BUNDLE_KEY_AUTOLOGIN = "bundle_key_autologin";
	/**
	 * Intent extra, default false; it becomes loginLocal and the panel's autoLoginEnabled, and it
	 * makes autoLogin() do a guest login instead of opening a login page.
	 */
	public static final String BUNDLE_KEY_LOGIN_LOCAL = "bundle_key_login_local";
	/**
	 * Intent extra, default false; when true, showManualLogin_ opens the login page of type "0" no
	 * matter what the feature flags say.
	 */
	public static final String BUNDLE_KEY_CHANGEACCOUNT_FLAG = "bundle_key_changeaccount_flag";

	private ControllerManager viewControllerManager;

	public static interface OnActivityResultListener {
	}

	/**
	 * Shared by all instances: 0 means no login screen is alive and 1 means one is; it is set in
	 * onCreate and cleared by releaseAliveFlag or ressetAliveFlag.
	 */
	private static short aliveFlag = 0;

	/**
	 * Makes releaseAliveFlag act at most once per instance; an instance that finished early as a
	 * duplicate already has it true, so its teardown never clears the flag owned by the live
	 * instance.
	 */
	private boolean destroyed = false;
	
	private OnActivityResultListener onActivityResultListener;
	
	AutoLoginController loginPanel;
	
	/**
	 * 是否是切换账号
	 */
	private boolean changeAccountFlag = false;
	
	boolean loginLocal = false;
	
	/**
	 * Clears the single-instance guard from outside, so the next launch proceeds even if no
	 * instance released it.
	 */
	public static void ressetAliveFlag() {
		aliveFlag = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A cancel result (code -1002 with the cancel text) is set first, so the caller receives a
		// cancelled login if the activity closes without a later setResult, including on the
		// duplicate-finish path just below.
		Intent data = new Intent();
		data.putExtra(
				"intent_key_callback_result_code",
				-1002);
		data.putExtra(
				"intent_key_callback_result_desc", getString(ResourceUtil
						.getResourceId(this, "bdp_passport_login_cancel", "string")));
		setResult(Activity.RESULT_OK, data);
		// 如果是重新创建的，需要finish掉当前的activity
		if (aliveFlag != 0) {
			destroyed = true;
			finish();
			return;
		}

		// Cleared again only by releaseAliveFlag or ressetAliveFlag; if neither runs, every later
		// launch finishes immediately.
		aliveFlag = 1;
		destroyed = false;

		// setFinishOnTouchOutside exists from API 11; turning it off stops a touch outside the
		// window from closing the login flow.
		if (Build.VERSION.SDK_INT >= 11)
			setFinishOnTouchOutside(false);
		
		View fullLayout = LayoutInflater.from(this).inflate(ResourceUtil.getResourceId(this, "bdp_blank", "layout"), null);
		
		setContentView(fullLayout);

		getResources().getConfiguration();
		
		adjustWindowLayout();
		
		// Every login page is a controller swapped inside the inflated blank layout by this
		// manager.
		viewControllerManager = ControllerManager.create(this, (ViewGroup)fullLayout);
		loginLocal = getIntent().getBooleanExtra(BUNDLE_KEY_LOGIN_LOCAL, false);
		
		final boolean autoLogin = getIntent().getBooleanExtra(BUNDLE_KEY_AUTOLOGIN, true);
		changeAccountFlag = getIntent().getBooleanExtra(BUNDLE_KEY_CHANGEACCOUNT_FLAG, false);

		// The panel starts with its body visible, the change-account button gone, the account row
		// invisible and a loading text shown, until a branch below fills in the account.
		if (autoLogin) {
			loginPanel = new AutoLoginController(viewControllerManager);
			loginPanel.autoLoginEnabled = loginLocal;
			viewControllerManager.switchTo(loginPanel, null);
			loginPanel.autoLoginBody.setVisibility(View.VISIBLE);
			loginPanel.changeAccountButton.setVisibility(View.GONE);
			loginPanel.accountLayout.setVisibility(View.INVISIBLE);
			loginPanel.loggingInText.setText(ResourceUtil.getResourceId(loginPanel.getAppContext(), "bdp_account_autologin_now_loading", "string"));
			
			// 弱联网模式下，有本地缓存的账号时直接用它自动登录
			if (BDGameSDK.getSetting() != null && BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
				// With a cached user in weak-line mode no network call is made:
				// AutoLoginSuccessTask runs on the main looper after 3000 ms, and onCreate returns
				// before fetchLoginInfo.
				CachedLoginUser cachedUser = CachedLoginUser.restore(loginPanel.manager.activity);
				if (cachedUser != null) {
					new Handler(Looper.getMainLooper()).postDelayed(new AutoLoginSuccessTask(loginPanel, cachedUser), 3000);
					loginPanel.showLoginProgress();
					loginPanel.accountText.setText(cachedUser.getDisplayName());
					
					int autoLoginTypeStringId;
					if (cachedUser.guest) {
						autoLoginTypeStringId = ResourceUtil.getResourceId(loginPanel.getAppContext(), "bdp_account_autologin_type_guest", "string");
						LogStore.getInstance(loginPanel.manager.activity).record("autologin_guest");
					} else {
						autoLoginTypeStringId = ResourceUtil.getResourceId(loginPanel.getAppContext(), "bdp_account_autologin_type_baidu", "string");
						LogStore.getInstance(loginPanel.manager.activity).record("autologin_baidu");
					}
					// ResourceUtil.getResourceId yields 0 when the string is absent, so the type label is
					// left unchanged in that case.
					if (autoLoginTypeStringId != 0)
						loginPanel.loginTypeText.setText(autoLoginTypeStringId);
					
					loginPanel.stopped = false;
					
					// autoLoginEnabled comes from loginLocal; when it is false the change-account
					// button gets a skip listener and the loading animation starts, and when it is
					// true the button is hidden.
					if (!loginPanel.autoLoginEnabled) {
						loginPanel.changeAccountButton.setOnClickListener(new AutoLoginSkipListener2(loginPanel));
						loginPanel.startLoadingAnimation();
					} else {
						loginPanel.changeAccountButton.setVisibility(View.GONE);
					}
					return;
				}
			}
			
        	// The callback's object is cast to Passport; a null or invalid passport takes the
        	// checkLoginStatus branch.
        	AccountApi.fetchLoginInfo(this, new ICallback() {
				@Override
				public void onCallback(int i, String s, Object o) {
					Passport passport = (Passport) o;
					if (passport != null && passport.isValid()) {
						// onStart fills the panel and schedules the delayed AutoLoginTask;
						// onFinish calls autoLogin().
						PassportInitializer task = new PassportInitializer(LoginActivity.this) {

							@Override
							public void onFinish(Context context, int resultCode, String resultDesc) {
								autoLogin();
							}

							@Override
							public void onStart(Context context) {
								AutoLoginResultHandler resultHandler = new AutoLoginResultHandler(loginPanel, passport);
								loginPanel.showLoginProgress();					
								
								// The label prefers localName, then name, and is otherwise empty;
								// a value that PhoneUtils accepts as a phone number is masked, so
								// an empty localName with a phone-number name shows the masked
								// number.
								String acc = "";
								if (!TextUtils.isEmpty(passport.localName)) {
									acc = passport.localName;
								} else if (!TextUtils.isEmpty(passport.name)) {
									acc = passport.name;
								}
								if (PhoneUtils.isValidPhoneNumber(acc)) {
									acc = PhoneUtils.maskPhoneNumber(acc);
								}
								loginPanel.accountText.setText(acc);
								
								int autoLoginTypeStringId = 0;
								// type 0 marks a Baidu account; passport.guest is checked
								// afterwards and overrides that label when both apply.
								switch (passport.account.type) {
								case 0:
									autoLoginTypeStringId = ResourceUtil.getResourceId(loginPanel.getAppContext(), "bdp_account_autologin_type_baidu", "string");
									LogStore.getInstance(loginPanel.manager.activity).record("autologin_baidu");
									break;
								default:
									break;
								}
								if (passport.guest) {
									autoLoginTypeStringId = ResourceUtil.getResourceId(loginPanel.getAppContext(), "bdp_account_autologin_type_guest", "string");
									LogStore.getInstance(loginPanel.manager.activity).record("autologin_guest");
								}							
								if (autoLoginTypeStringId != 0) 
									loginPanel.loginTypeText.setText(autoLoginTypeStringId);
								
								loginPanel.stopped = false;
								
								// AutoLoginTask runs with resultHandler after 3000 ms on the main
								// looper; the change-account button carries an
								// AutoLoginSkipListener in the meantime.
								new Handler(Looper.getMainLooper()).postDelayed(new AutoLoginTask(
										loginPanel, passport, resultHandler), 3000);						
								
								loginPanel.changeAccountButton.setOnClickListener(new AutoLoginSkipListener(loginPanel));	
								loginPanel.startLoadingAnimation();
								
							}
						};
						AccountApi.startAccountTask(LoginActivity.this, task);
					} else {
						
						// A true login status leads to autoLogin(); a false one hands control to
						// the panel's startAutoLogin().
						AccountApi.checkLoginStatus(LoginActivity.this, new ICallback() {
							
							@Override
							public void onCallback(int i, String s, Object o) {
								Boolean logined = (Boolean) o;
								if (logined) {
									autoLogin();
								} else {
									loginPanel.startAutoLogin();
								}
							}
						});
					}
				}
			});
		//如果不显示自动登录页面，那么马上跳转到下一个Controller
		} else {
			autoLogin();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the full-width, bottom-pinned window after the configuration change, then
		// calls hideTop on the controller stack.
		adjustWindowLayout();
		if (viewControllerManager != null)
			viewControllerManager.hideTop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing as soon as the activity is finishing frees the guard before onDestroy, so a
		// new launch that arrives in between is not rejected; the later onDestroy call then does
		// nothing.
		if (isFinishing()) {
			releaseAliveFlag();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseAliveFlag();
	}
	
	private void releaseAliveFlag() {
		if (!(destroyed)) {
			destroyed = true;
			aliveFlag = 0;
		}
	}

	private void adjustWindowLayout() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// With no existing attributes, a new MATCH_PARENT by MATCH_PARENT set is used; otherwise
		// only the width is forced and the existing height is kept.
		if (attrs == null)
			attrs = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		else {
			attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		getWindow().setAttributes(attrs);
		getWindow().setGravity(Gravity.BOTTOM);
	}
	
	final void autoLogin() {
		if (loginLocal) {
			// Starts the guest login, and 600 ms later the panel finishes with result code 0 and
			// the bdp_passport_login string.
			GuestLogin.loginAsGuest(this);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Context context = LoginActivity.this;
					String password = context.getString(
							ResourceUtil.getResourceId(context, "bdp_passport_login", "string"));
					loginPanel.finishWithResult(0, password);
				}
			}, 600);
			
		} else {
            showManualLogin_();
		}
	}

	public void showManualLogin_() {
		
		// If VisitorBindActivity.isGuestForbid is non-empty, the page is made non-cancellable
		// through whichever of the two controller types LoginPage.create returned.
		if (changeAccountFlag) {
			BaseController loginPage = LoginPage.create(viewControllerManager, "0");
			if(!TextUtils.isEmpty(VisitorBindActivity.isGuestForbid)) {
				if(loginPage instanceof LoginPage) {
					((LoginPage) loginPage).cancellable = false;
				} else if(loginPage instanceof SelectAccountLoginController) {
					((SelectAccountLoginController) loginPage).canCancel = false;
				}
				
			}
			viewControllerManager.switchTo(loginPage, null);
			return;
		}
		
		// An empty or null page type switches to nothing, which leaves the current controller,
		// such as the auto-login panel, in place.
		String initialPageType = FeatureFlags.DefaultHolder.instance.showLoginDefault;
        if (!TextUtils.isEmpty(initialPageType)) {
    		BaseController loginPage = LoginPage.create(viewControllerManager, initialPageType);
			viewControllerManager.switchTo(loginPage, null);
		} 

	}

	@Override
	public void onBackPressed() {
		// The controller stack handles back first, and the activity handles it only when the stack
		// declines.
		if (!viewControllerManager.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the controller manager, and the listener field is then reset to null.
		viewControllerManager.onActivityResult(requestCode, resultCode, data);
		if (onActivityResultListener != null)
			onActivityResultListener = null;
	}

	public void setOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
		this.onActivityResultListener = onActivityResultListener;
	}
	
	@Override
	public ControllerManager getViewControllerManager() {
		return viewControllerManager;
	}

	@Override
	public void finish() {
		super.finish();
		// Sends the broadcast 300 ms after finishing; new Handler() binds to the calling thread's
		// looper, so finish must run on a thread that has one.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				// 通知h5关闭界面的广播
				Intent intent = new Intent("com.baidu.platform.ACTION_H5_CLOSE");
				LoginActivity.this.sendBroadcast(intent);
			}
		}, 300);

		
	}
	
	
}
