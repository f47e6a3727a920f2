/*
 * Shows the login screen with Baidu web login, WeChat, QQ, guest and an embedded SMS login view,
 * and routes every passport result through onLoginResult. The Baidu, WeChat and QQ buttons first
 * run a passport initialization task, then start the chosen flow with this page as its callback. A
 * successful passport login is confirmed through AccountApi.startCheckAccount before the page
 * finishes with code 0, while a failed one shows a toast and finishes with -1002. The cancellable
 * flag governs the close button and the back key. create picks this page or
 * SelectAccountLoginController depending on whether the passport resource class can be loaded.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.account.PassportInitializer;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.a.ui.AccountForbiddenHelper;
import com.baidu.platformsdk.a.ui.DialogCallback;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.views.SmsLoginView;

import java.net.URLEncoder;

import org.json.JSONObject;

public final class LoginPage extends BaseController implements LoginCallback {
	private ImageView baiduLoginButton;
	private ImageView wechatButton;
	private ImageView qqButton;
	private ImageView guestButton;
	private SmsLoginView smsLoginView;
	
	private ImageView closeButton;
	
	/**
	 * Row of third-party buttons, hidden while the SMS check-code view is shown and restored when
	 * it hides.
	 */
	View thirdLoginView;
	
	/**
	 * Set to this in createView; every listener and callback below goes through it, so createView
	 * must run before any of them fire.
	 */
	LoginPage page;

	/**
	 * False only when the constructor argument is exactly "0"; any other string enables the guest
	 * button.
	 */
	boolean guestAllowed;
	
	/**
	 * When false, back presses are consumed and the close button stays hidden. onLoginResult sets
	 * it back to true before finishing on failure.
	 */
	public boolean cancellable=true;

	private LoginPage(ControllerManager manager, String enableGuest) {
		super(manager);
		// A null argument throws NullPointerException here.
		guestAllowed = !enableGuest.equals("0");
	}

	@Override
	public final View createView(Activity activity) {
		this.page = this;
		View baseView = LayoutInflater.from(activity).inflate(ResourceUtil.getResourceId(activity, "bdp_view_select_account_login_new", "layout"), null);
		
		baiduLoginButton = (ImageView)baseView.findViewById(ResourceUtil.getResourceId(activity, "sapi_login_normal", "id"));
		wechatButton = (ImageView)baseView.findViewById(ResourceUtil.getResourceId(activity, "sapi_third_wechat", "id"));
		qqButton = (ImageView)baseView.findViewById(ResourceUtil.getResourceId(activity, "sapi_third_qq", "id"));
		guestButton = (ImageView)baseView.findViewById(ResourceUtil.getResourceId(activity, "sapi_third_guest", "id"));
		closeButton = (ImageView)baseView.findViewById(ResourceUtil.getResourceId(activity, "close", "id"));
		
		thirdLoginView = baseView.findViewById(ResourceUtil.getResourceId(activity, "third_login_view", "id"));
		smsLoginView = (SmsLoginView) baseView.findViewById(ResourceUtil.getResourceId(activity, "sms_login_view", "id"));
		
		// Hidden by default; onViewCreated shows it only when guest login is disabled.
		closeButton.setVisibility(View.GONE);
		
		LogStore.getInstance(manager.activity).onEvent("start_login");
		return baseView;
	}
	
	
	@Override
	public final void onVisibilityChanged(boolean becomeVisible, Bundle arguments) {
		if (becomeVisible) {
			// Re-applies the orientation handling each time the page becomes visible, not on hide.
			onOrientationChanged();
		}
	}

	@Override
	public final void onViewCreated(final Activity activity, View view) {
		// One listener serves all three login buttons; onStart tells them apart by comparing the
		// clicked view with each field.
		View.OnClickListener startLogin = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PassportInitializer initializer = new PassportInitializer(getAppContext()) {
					@Override
					public void onFinish(Context context, int code, String msg) {
						ToastUtil.show(context, msg);
						page.hideLoading();
					}
					
					@Override
					public void onStart(Context context) {
						if (v == baiduLoginButton) {
							LogStore.getInstance(context).onEvent("login_baidu_click");
							// The 4 selects the web login mode of SapiWebActivityNew, and this
							// page receives the result through onLoginResult.
							SapiWebActivityNew.startHorizontalScreenLogin(activity, 4, page);
						}
						else if (v == wechatButton) {
							ThirdPartyLoginHelper helper = new ThirdPartyLoginHelper(page, page);
							helper.loginWeixin(1);
						}
						else if (v == qqButton) {
							ThirdPartyLoginHelper helper = new ThirdPartyLoginHelper(page, page);
							helper.loginQq(1);
					}
					// Runs after any branch, including a click on a view that matches none of the
					// three buttons.
					page.hideLoading();
					}
				};
				// The loading indicator is shown before the task starts; both onStart and onFinish
				// hide it again.
				page.showLoading(null);
				AccountApi.startAccountTask(getAppContext(), initializer);
			}
		};
		this.baiduLoginButton.setOnClickListener(startLogin);
		this.wechatButton.setOnClickListener(startLogin);
		this.qqButton.setOnClickListener(startLogin);
		
		this.guestButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						//如果是弱联网，就进入游客登录
						if(BDGameSDK.getSetting() != null && BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE){
							//进行游客登录
							GuestLogin.loginAsGuest(getAppContext());
							// In weak-network mode the guest login above has already run
							// synchronously. The page then finishes with success 600 ms later on
							// the main thread.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									finishWithResult(0, getAppContext().getString(ResourceUtil.getResourceId(getAppContext(), "bdp_passport_login", "string")));
								}
							}, 600);
							
						}else{
							// Otherwise the server is asked to check the user. Only result 0
							// finishes the page; any other code leaves the page open and shows its
							// message.
							page.showLoading(ResourceUtil.getResourceId(getAppContext(), "bdp_dialog_loading_login", "string"));
							AccountApi.startUserCheck(getAppContext(), new ICallback<Object>() {
								@Override
								public void onCallback(int resultCode, String msg, Object data) {
									page.hideLoading();
									Context appContext = getAppContext();
									if (resultCode == 0) {
										LogStore.getInstance(page.manager.activity).onEvent("guest_set");
										finishWithResult(0, appContext.getString(ResourceUtil.getResourceId(appContext, "bdp_passport_login", "string")));
									} else {
										ToastUtil.show(page.getAppContext(), msg);
									}
								}
							});
						}
					}
		});
		
		// The close button appears only when guest login is disabled, and then only if cancellable
		// is true at this moment. Later changes to cancellable do not show it again.
		if(!this.guestAllowed){
			this.guestButton.setVisibility(View.GONE);
			this.closeButton.setVisibility(View.VISIBLE);
			this.closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is checked again on click, so setting cancellable to false later
					// disables closing even while the button is visible.
					if(cancellable){
						LogStore.getInstance(page.getAppContext()).onEvent("login_cancle");
						// -1002 is the same cancel code onLoginResult uses for failed logins.
						page.finishWithResult(-1002, page.manager.activity.getString(ResourceUtil.getResourceId(page.manager.activity, "bdp_passport_login_cancel", "string")));
					}
				}
			});
			
			if(!cancellable){
				this.closeButton.setVisibility(View.GONE);
			}
		}
		
		
		if(smsLoginView != null){
			// The phone field is looked up by resource id inside the SDK view; the field tweaks
			// below are skipped if it is absent.
			EditText v = (EditText)smsLoginView.findViewById(ResourceUtil.getResourceId(getAppContext(), "phone", "id"));
			if (v != null) {
			 v.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	 
	 v.setText("");
	 
	 v.addTextChangedListener(new TextWatcher() {
		 @Override
		 public void afterTextChanged(Editable s) {
		 }
		 @Override
		 public void beforeTextChanged(CharSequence s, int start,
				 int count, int after) {
		 }
		 @Override
		 public void onTextChanged(CharSequence s, int start, int before,
				 int count) {
			 // Once the field holds 11 or more characters the soft keyboard is hidden, for example
			 // right after the 11th digit of a phone number is typed.
			 if(v.getText().length() >= 11){
				InputMethodManager inputMethodManager = (InputMethodManager) manager.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
									inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);   //强制隐藏键盘
								}
			 }
		 }
	 });
	
			
			// The verification-code field is widened to fill its parent. Its left margin is four
			// times and its right margin eight times the pixel value DeviceUtils.dip2px returns
			// for 14.
			EditText evc = (EditText)smsLoginView.findViewById(ResourceUtil.getResourceId(getAppContext(), "check_code", "id"));
			evc.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) evc.getLayoutParams();
			lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
			int dip14 = DeviceUtils.dip2px(getAppContext(), 14.0f);
			lp.setMargins(4 * dip14, 0, 8 * dip14, 0);
			evc.setLayoutParams(lp);
			
			if (evc != null) {
				evc.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			}
			}
			
			// Sends sms_login=native as URL-encoded JSON. If encoding throws, extraParams stays
			// null and null is passed to the SDK.
			JSONObject extra = new JSONObject();
			String extraParams = null;
			try {
					extra.put("sms_login", "native");
					extraParams = URLEncoder.encode(extra.toString(), "utf-8");
	
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Starts only when the layout contains the SMS login view; its results feed the same
			// onLoginResult path as the other login buttons.
			PassportSDK.getInstance().startSmsViewLogin(new SmsViewLoginCallback() {
				@Override
				public void onFailure(SapiResult sapiResult) {
					WebAuthResult loginResult = (WebAuthResult) sapiResult;
					new StringBuilder("login onFailed()").append(String.format("登录失败（%d:%s）", 
							loginResult.getResultCode(), loginResult.getResultMsg()));
					Logger.trace();
					LogStore.getInstance(getAppContext()).onEvent("login_baidu_native_fail");
					// -1001 marks an SMS login failure, but onLoginResult still finishes the page
					// with -1002.
					onLoginResult(-1001, loginResult.getResultMsg());
				}
				
				@Override
				public void onSuccess(SapiResult sapiResult) {
					WebAuthResult loginResult = (WebAuthResult) sapiResult;
					new StringBuilder("login onSuccess()").append(String.format("登录成功（%d:%s）", 
							loginResult.getResultCode(), loginResult.getResultMsg()))
							.append("account type").append(loginResult.accountType)
							.append("登录方式").append(loginResult.getLoginType());
					Logger.trace();
					
					LogStore.getInstance(getAppContext()).onEvent("login_baidu_native_success");
					// Success carries an empty message; onLoginResult reads the account from the
					// passport session, not from sapiResult.
					onLoginResult(0, "");
				}
				
				@Override
				public void onCheckCodeViewShow() {
					thirdLoginView.setVisibility(View.GONE);
				}
				
				@Override
				public void onCheckCodeViewHide() {
					thirdLoginView.setVisibility(View.VISIBLE);
				}
				
				// Called when the SMS flow needs extra verification. A dialog offers the full web
				// login, which reports back through onLoginResult, or a cancel button.
				public void onNeedBack(WebAuthResult resultInfo) {
					
					LogStore.getInstance(getAppContext()).onEvent("login_baidu_native_jump");
					final ConfirmDialog dialog = new ConfirmDialog(manager.activity);
					dialog.setContent("为了您的帐号安全，请走验证流程登录");
					dialog.setButtonB("去登陆", new View.OnClickListener() { 
							@Override public void onClick(View v) { 
								SapiWebActivityNew.startHorizontalScreenLogin(manager.activity, 4, page);
								if(dialog != null) {
									dialog.setContent("");
								}
								// Each dismiss and show is skipped when the activity is finishing,
								// and exceptions are swallowed so a detached window cannot crash
								// the page.
								if(!manager.activity.isFinishing()) {
									try {
										dialog.dismiss();
									}catch (Exception e) {}
								}
							} });
					dialog.setButtonA("取消", new View.OnClickListener() { 
							@Override 
							public void onClick(View v) { 
								if(!manager.activity.isFinishing()) {
									try {
										dialog.dismiss();
									}catch (Exception e) {}
								}
							} }, ConfirmDialog.ButtonType.notSuggestion);
					if(!manager.activity.isFinishing()) {
						try {
							dialog.show();
						}catch (Exception e) {}
					}
				}
			}, extraParams);
		}
	}
	
	@Override
	public final boolean onBackPressed() {
		// When cancellable, the SMS view is closed before the default back handling runs.
		// Otherwise returning true consumes the key and the page stays open.
		if(cancellable){
			smsLoginView.close();
			return super.onBackPressed();
		}else{
			return true;
		}
		
	}
	
	@Override
	public final void onLoginResult(int resultCode, String msg) {
		Logger.trace();
		// Code 0 means the passport side succeeded; the SDK account is still confirmed on the
		// server before the page finishes.
		if (resultCode == 0) {
			LogStore.getInstance(page.manager.activity).onEvent("login_success");
			page.showLoading(ResourceUtil.getResourceId(page.getAppContext(), "bdp_dialog_loading_login", "string"));
			
			// Reads the current passport session; bduss, username and uid are forwarded to
			// startCheckAccount.
			SapiAccount session = SapiAccountManager.getInstance().getSession();
			String bduss = session.bduss;
			String username = session.username;
			String passUid = session.uid;
			
			AccountApi.startCheckAccount(page.getAppContext(),
					username, bduss, passUid, new ICallback<Object>() {
						@Override
						public void onCallback(int resultCode,
								String resultMessage, Object data) {
								// Records performance tag 204 as successful only when the check
								// returned 0.
								PerformanceTagManager.enqueue(page.getAppContext(), PerformanceTag.create(204).setSuccess(resultCode == 0));
								page.hideLoading();
								if (resultCode == 0) {
									Context appContext = page.getAppContext();
									page.finishWithResult(0, appContext.getString(ResourceUtil.getResourceId(appContext, "bdp_passport_login", "string")));
								} else if (resultCode == 95) {
									AccountForbiddenHelper.showAccountForbidden(page.manager.activity, resultMessage, new DialogCallback() {
											@Override
											public void onCallback() {}
										});
								} else {
									ToastUtil.show(page.getAppContext(), resultMessage);
								}
							}
				});
			// Runs right after the check starts, without waiting for its result.
			StatService.setUserId(page.getAppContext(), session.uid);
		} else {
			Logger.error("BaiduPlatformSDK", "pass login fail");
			// A null message falls back to the generic login-failure string.
			if (msg == null) {
				msg = page.manager.activity.getString(ResourceUtil.getResourceId(page.manager.activity, "bdp_error_fail_login", "string"));
			}
			ToastUtil.show(page.getAppContext(), msg);
		}
		
		// Every non-zero result, including the -1001 from SMS login, makes the page cancellable
		// and finishes it with the cancel code -1002.
		if (resultCode != 0) {
			cancellable=true;
			page.finishWithResult(-1002, page.manager.activity.getString(ResourceUtil.getResourceId(page.manager.activity, "bdp_passport_login_cancel", "string")));
		}
	}
	
	/**
	 * The argument is passed through to both controllers; LoginPage treats it as the guest-enable
	 * flag.
	 */
	public static BaseController create(ControllerManager manager, String enableCurrentAccount){
		return isPassportAvailable() ? new LoginPage(manager, enableCurrentAccount) : new SelectAccountLoginController(manager, enableCurrentAccount);
	}
	public static boolean isPassportAvailable() {
		try {
			// Passport support is detected by whether this resource class can be loaded at
			// runtime.
			Class.forName("com.baidu.passport.sapi2.R");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
