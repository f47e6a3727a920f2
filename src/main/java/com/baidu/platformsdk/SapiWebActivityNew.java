/*
 * Runs one account action from the passport SDK in an activity, or through the SDK's
 * horizontal-screen login: login, registration, SMS login, guest upgrade, password change or
 * reset, or binding and rebinding a mobile number. Callers pick the action with the static show or
 * startHorizontalScreenLogin methods. Both store the caller's LoginCallback in the static
 * mSapiLoginResultListener, which later receives 0 on success or -1001 with a message. In the
 * activity, onCreate picks a layout from the screen mode, builds a SapiWebView and wires its
 * callbacks. It then runs a PassportInitializer through AccountApi.startAccountTask. The
 * initializer's onStart attaches the web view and, 100 ms later, loads the page that matches
 * actionType. Bind-mobile outcomes are also returned as activity results carrying the result code
 * and description as extras.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.ScreenMode;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.account.PassportInitializer;
import com.baidu.platformsdk.config.ServerClock;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.login.LoginCallback;
import com.baidu.platformsdk.login.LoginPage;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.LoadingDialog;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.BindWidgetAction;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SapiWebActivityNew extends BaseLoginActivity implements
		View.OnClickListener {
    
    /**
     * Set to the activity itself in onCreate and used by the anonymous callbacks that need a
     * Context.
     */
    Context context;

    /**
     * Action codes travel in the Intent extra named by ACTION and are read into actionType in
     * onCreate; they also choose which page the web view loads.
     */
    public static final int ACTION_MODIFY_PWD = 0;
	public static final int ACTION_BIND_MOBIlE = 1;
	public static final int ACTION_REBIND_MOBIlE = 2;
	public static final int ACTION_FORGET_PWD = 3;
	public static final int ACTION_ACCOUNT_LOGIN = 4;
	public static final int ACTION_ACCOUNT_REGIST = 5;
	public static final int ACTION_ACCOUNT_SMS_LOGIN = 6;
	public static final int ACTION_SSO_WX_LOGIN = 7;	// 微信授权登录
	public static final int ACTION_ACCOUNT_UPGRADE = 8;
	public static final String ACTION = "ACTION";
    /**
     * 标题栏容器
     */
    private FrameLayout titleFrame;

	/**
	 * Stays 0 (ACTION_MODIFY_PWD) until onCreate reads the launching Intent.
	 */
	int actionType = 0;

    /**
     * Uses the SDK's own horizontal login screen only when the platform is not in portrait mode,
     * BDGameSDK.horizontalLogin is set and the passport is available; otherwise it opens this
     * activity via show.
     */
    public static void startHorizontalScreenLogin(Context context,
            int actionInt, LoginCallback callback) {
        try {
            if (PlatformManager.getInstance().config != null) {
                // A null config skips this shortcut and goes on to the passport check; an
                // exception thrown here is printed and also falls through.
                if (PlatformManager.getInstance().config.screenMode == ScreenMode.PORTRAIT || !BDGameSDK.horizontalLogin) {
                    show(context, actionInt, callback);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!LoginPage.isPassportAvailable()) {
            show(context, actionInt, callback);
            return;
        }

        // Stored statically so the anonymous WebAuthListener below and any later activity instance
        // report to the same caller.
        mSapiLoginResultListener = callback;


        WebLoginDTO dto = new WebLoginDTO();

        // 指定当前使用的屏幕类型
        dto.screenType = 1;

        PassportSDK.getInstance().startHorizontalScreenLogin(context, new WebAuthListener() {

            @Override
            public void onSuccess(SapiResult webAuthResult) {
                // The SDK result is cast to WebAuthResult, so this relies on the SDK passing that
                // type.
                WebAuthResult result = (WebAuthResult) webAuthResult;
                new StringBuilder("login onSuccess()")
                        .append(String.format("登录成功（%d:%s）", result.getResultCode(), result.getResultMsg()))
                        .append("account type").append(result.accountType);
                Logger.log();
                SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
                Logger.log();

                // Analytics events are recorded only for ACTION_ACCOUNT_LOGIN and
                // ACTION_ACCOUNT_UPGRADE; other actions report success without an event.
                if (actionInt == ACTION_ACCOUNT_LOGIN) {
                    LogStore.getInstance(context).addEvent("login_baidu_success");
                } else if (actionInt == ACTION_ACCOUNT_UPGRADE) {
                    LogStore.getInstance(context).addEvent("guest_up_baidu_success");
                }

                if(mSapiLoginResultListener != null) {
                    // Result code 0 with an empty message signals success to the caller.
                    mSapiLoginResultListener.onLoginResult(0, "");
                }
            }

            @Override
            public void onFailure(SapiResult result) {
                WebAuthResult webAuthResult = (WebAuthResult) result;
                new StringBuilder("login onFailed()")
                        .append(String.format("登录失败（%d:%s）", webAuthResult.getResultCode(),
                        webAuthResult.getResultMsg()));
                Logger.log();

                // Recorded for every action, before the action-specific events below.
                LogStore.getInstance(context).addEvent("login_baidu_fail");

                if (actionInt == ACTION_ACCOUNT_LOGIN) {
                    LogStore.getInstance(context).addEvent("login_baidu_fail");
                } else if (actionInt == ACTION_ACCOUNT_UPGRADE) {
                    LogStore.getInstance(context).addEvent("guest_up_baidu_fail");
                }

                if(mSapiLoginResultListener != null) {
                    // Failure is reported as -1001 with the SDK's message text.
                    mSapiLoginResultListener.onLoginResult(-1001,
                            webAuthResult.getResultMsg());
                }
            }
        }, dto);
    }

    /**
     * The listener is assigned after startActivity; this works because it is only read from
     * callbacks that run after the new activity is created.
     */
    public static void show(Context context, int actionInt, LoginCallback callback) {
        Intent intent = new Intent(context, SapiWebActivityNew.class);
        intent.putExtra(ACTION, actionInt);
        context.startActivity(intent);
        SapiWebActivityNew.mSapiLoginResultListener = callback;
    }

    /**
     * Leaves mSapiLoginResultListener as it is, so a listener set by an earlier call still
     * receives this activity's login results.
     */
    public static void show(Context context, int actionInt) {
        Intent intent = new Intent(context, SapiWebActivityNew.class);
        intent.putExtra(ACTION, actionInt);
        context.startActivity(intent);
    }

    /**
     * 承载WebView的内容容器
     */
    FrameLayout contentFrame;
    
    SapiWebView webView;

    protected LayoutInflater layoutInflater;

    LoadingDialog loadingDialog;
    private ImageView backButton, closeButton;
    TextView titleView;

	/**
	 * Used by the web view's login pages. It mirrors the horizontal-login callbacks, recording the
	 * same events and result codes, but also closes the activity after reporting.
	 */
	private AuthorizationListener authorizationListener = new AuthorizationListener() {

		@Override
		public void onSuccess() {
			SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
			Logger.log();

			if (actionType == ACTION_ACCOUNT_LOGIN) {
				LogStore.getInstance(SapiWebActivityNew.this).addEvent("login_baidu_success");
			} else if (actionType == ACTION_ACCOUNT_UPGRADE) {
				LogStore.getInstance(SapiWebActivityNew.this).addEvent("guest_up_baidu_success");
			}

			if(mSapiLoginResultListener != null) {
				mSapiLoginResultListener.onLoginResult(0, "");
			}
			finish();
		}

		@Override
		public void onFailed(int errorCode, String errorMessage) {
			Logger.log();

			LogStore.getInstance(SapiWebActivityNew.this).addEvent("login_baidu_fail");

			if (actionType == ACTION_ACCOUNT_LOGIN) {
				LogStore.getInstance(SapiWebActivityNew.this).addEvent("login_baidu_fail");
			} else if (actionType == ACTION_ACCOUNT_UPGRADE) {
				LogStore.getInstance(SapiWebActivityNew.this).addEvent("guest_up_baidu_fail");
			}

			if(mSapiLoginResultListener != null) {
				mSapiLoginResultListener.onLoginResult(-1001, errorMessage);
			}
			finish();
		}

		// Returns true in every case.
		public boolean onForgetPwd() {
			return true;
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		context = this;
        // The window background is set before the content view so the chosen layout is drawn over
        // a transparent color.
        getWindow().setBackgroundDrawableResource(ResourceUtil.getResourceId(
                getBaseContext(), "bdp_transparent", "color"));

        try {
            // The layout is set here only when config is non-null. Portrait mode, or a disabled
            // horizontal-login flag, gives the portrait layout; otherwise the landscape layout is
            // shown as a bottom-anchored panel.
            if (PlatformManager.getInstance().config != null) {
                if (PlatformManager.getInstance().config.screenMode == ScreenMode.PORTRAIT
                        || !BDGameSDK.horizontalLogin) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    setTheme(ResourceUtil.getResourceId(this,
                            "bdp_SapiTheme", "style"));
                    setContentView(ResourceUtil.getResourceId(getBaseContext(), "bdp_webview",
                            "layout"));

                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setContentView(ResourceUtil.getResourceId(getBaseContext(),
                            "bdp_webview_a", "layout"));
                    setTheme(ResourceUtil.getResourceId(this,
                            "bdp_dialog_style_fullscreen", "style"));
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // The panel width is 320 dp converted to pixels; for example, at a density of
                    // 2.0 this gives 640 px. When there are no existing attributes, a new layout
                    // is built with that width and full height.
                    int w = DeviceUtils.dip2px(this, 320);
                    if (lp == null) {
                        lp = new WindowManager.LayoutParams(w,
                                WindowManager.LayoutParams.MATCH_PARENT);
                    } else {
                        lp.width = w;
                    }
                    getWindow().setAttributes(lp);
                    // Adjust-resize lets the panel shrink when the keyboard opens, and the
                    // keyboard starts hidden.
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    getWindow().setGravity(Gravity.BOTTOM);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If reading the config throws, the landscape layout is used without the width,
            // gravity or soft-input settings above.
            setContentView(ResourceUtil.getResourceId(getBaseContext(), "bdp_webview_a",
                    "layout"));
        }

        // 点击其他地方不退出本页面
        if (Build.VERSION.SDK_INT >= 11)
            this.setFinishOnTouchOutside(false);

        try {

            this.layoutInflater = (LayoutInflater) LayoutInflater.from(this);

            titleFrame = (FrameLayout) this
                    .findViewById(ResourceUtil.getResourceId(this,
                            "bdp_paycenter_title_frame", "id"));
            // The title bar is hidden, but releaseReceiver still fills it so that titleView exists
            // for the delayed page-loading code.
            titleFrame.setVisibility(View.GONE);

            loadingDialog = new LoadingDialog(this);
            
            // Must run after layoutInflater and titleFrame are assigned, because it inflates the
            // title layout into titleFrame and looks up the back, close and title views.
            releaseReceiver();

            // A missing extra defaults to ACTION_MODIFY_PWD.
            actionType = getIntent().getIntExtra(ACTION, ACTION_MODIFY_PWD);

            // Presets a failure result (-4001) for bind-mobile so that closing early reports
            // failure; the success paths at the bind-widget and user-info callbacks overwrite it
            // with code 0.
            if (actionType == ACTION_BIND_MOBIlE) {
                setActivityCallbackResult(
                        -4001, ResourceUtils.getStringResource(context, "bdp_fail"), null);
            }
            
            webView = new SapiWebView(this);

            // Pages are always fetched from the network rather than the WebView cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The SDK back action walks the web history first and closes the activity only when
            // there is nothing to go back to.
            webView.setOnBackCallback(new SapiWebView.OnBackCallback() {

                @Override
                public void onBack() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }else{
                    	SapiWebActivityNew.this.finish();
                    }
                }
            });

            webView.setVerticalScrollBarEnabled(false);
            webView.setAuthorizationListener(authorizationListener);
            webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {

                @Override
                public void onFinish() {
                    // Only bind-mobile checks the account before closing; every other action
                    // finishes at once. If there is no cached user, or the user's bduss is empty,
                    // this callback does nothing for bind-mobile.
                    if (actionType == ACTION_BIND_MOBIlE) {
                        // 查询上次登录的账号是否已绑定手机
                        final CachedLoginUser lastUsedUser = LoginSession.InstanceHolder.instance.getLoginUser();
                        if (lastUsedUser != null
                                && !TextUtils
                                        .isEmpty(lastUsedUser.baiduBduss)) {
                            SapiAccountManager.getInstance().getAccountService()
                                    .getUserInfo(new GetUserInfoCallback() {

                                        // Each user-info request gets its own dialog, shown in
                                        // onStart and hidden in onFinish before the activity
                                        // closes.
                                        LoadingDialog loadingDialog = new LoadingDialog(
                                                context);

                                        @Override
                                        public void onStart() {
                                            loadingDialog.loadStatusShow(null);
                                        }

                                        @Override
                                        public void onFinish() {
                                            loadingDialog.loadStatusHide();
                                            finish();
                                        }

                                        @Override
                                        public void onSuccess(
                                                SapiResult result) {
                                            GetUserInfoResult userInfoResult = (GetUserInfoResult) result;
                                            // Success is reported only when the account now has a
                                            // secure mobile number; the cached user is then
                                            // flagged with hasPhoneNum. Otherwise the preset -4001
                                            // result stays.
                                            if (userInfoResult != null
                                                    && !TextUtils
                                                            .isEmpty(userInfoResult.secureMobile)) {
                                                lastUsedUser.hasPhoneNum = true;
                                                setActivityCallbackResult(
                                                        0, ResourceUtils.getStringResource(context, "bdp_success"),
                                                        null);
                                            }
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(
                                                SapiResult result) {
                                        }

                                        @Override
                                        public void onBdussExpired(SapiResult result) {
                                            // When the bduss has expired, the stored passport is
                                            // updated from the cached credentials and the current
                                            // server time, then the local session and the SDK
                                            // session are both cleared.
                                            LoginSession.InstanceHolder.instance.updatePassport(context,
                                                    lastUsedUser.credentials,
                                                    ServerClock.currentServerTime());
                                            LoginSession.InstanceHolder.instance
                                                    .clearSession(context);
                                            SapiAccountManager.getInstance().logout();
                                            AccountApi.isLoggedIn(context);
                                        }
                                    }, lastUsedUser.baiduBduss);
                        } 
                    } else {
                        finish();
                    }
                }
            });

            webView.setBindWidgetCallback(new SapiWebView.BindWidgetCallback() {

                @Override
                public void onPhoneNumberExist(String phone) {
                    // The existing number is stored in the SDK configuration as the preset phone
                    // number, and the action is reported as successful.
                    SapiAccountManager.getInstance().getSapiConfiguration().presetPhoneNumber = phone;
                    setActivityCallbackResult(0, ResourceUtils.getStringResource(context, "bdp_success"), null);
                    finish();
                }
            });

            webView.setChangePwdCallback(new SapiWebView.ChangePwdCallback() {

                @Override
                public void onSuccess() {
                    ToastUtil.showResource(
                            context,
                            ResourceUtil.getResourceId(context, "bdp_account_pwd_modify_pass_success",
                                    "string"));
                    // After a password change the account is logged out. The session is cleared
                    // and the activity closed in the callback whatever statusCode it receives.
                    AccountApi.logoutAccount(context, new ICallback() {
                        @Override
                        public void onCallback(int statusCode, String message,
                                Object ext) {
                            LoginSession.InstanceHolder.instance
                                    .clearSession(context);
                            SapiAccountManager.getInstance().logout();
                            AccountApi.isLoggedIn(context);
                            finish();
                        }
                    });
                }
            });

            // Both callbacks hide the loading dialog shown just before startAccountTask. onStart
            // also places the web view and schedules the page load.
            PassportInitializer initializer = new PassportInitializer(this) {

                @Override
                public void onStart(Context initContext) {
                    contentFrame = (FrameLayout) findViewById(ResourceUtil.getResourceId(
                            getBaseContext(), "bdp_paycenter_content_frame",
                            "id"));
                    
                    // The web view is attached only here, so no page is visible until the account
                    // task calls onStart.
                    contentFrame.addView(webView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));

                    Handler h = new Handler(getMainLooper());
                    // The page load runs 100 ms later on the main looper; titleView comes from
                    // releaseReceiver and may be null if the title layout lacks that id.
                    h.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Logger.log();
                            // Login and guest upgrade both open the login page, and so does SMS
                            // login. Registration and forgot-password have their own pages.
                            if (actionType == ACTION_ACCOUNT_LOGIN || actionType == ACTION_ACCOUNT_UPGRADE) {
                                webView.loadLogin(new ArrayList<String>());
                            } else if (actionType == ACTION_ACCOUNT_REGIST) {
                                webView.loadRegist(new ArrayList<String>());
                            } else if (actionType == ACTION_ACCOUNT_SMS_LOGIN) {
                                webView.loadLogin(new ArrayList<String>());
                            } else if (actionType == ACTION_FORGET_PWD) {
                                webView.loadForgetPwd();
                                titleView.setText(ResourceUtil.getResourceId(context, "bdp_account_login_find_pass", "string"));
                            } else {
                                // Remaining actions need the last cached account's bduss. For
                                // example, with actionType 7 and a cached bduss, none of the three
                                // inner branches match, so no page is loaded.
                                final CachedLoginUser lastUsedAccount = LoginSession.InstanceHolder.instance.getLoginUser();
                                // If the last user still has a bduss, the page for the action is
                                // loaded for that account; otherwise the login page is shown.
                                if (lastUsedAccount != null && !TextUtils.isEmpty(lastUsedAccount.baiduBduss)) {
                                    if (actionType == ACTION_MODIFY_PWD) {
                                        webView.loadModifyPwd(lastUsedAccount.baiduBduss);
                                    } else if (actionType == ACTION_BIND_MOBIlE) {
                                        webView.loadBindWidget(BindWidgetAction.BIND_MOBILE, lastUsedAccount.baiduBduss);
                                    } else if (actionType == ACTION_REBIND_MOBIlE) {
                                        webView.loadBindWidget(BindWidgetAction.REBIND_MOBILE, lastUsedAccount.baiduBduss);
                                    }
                                } else {
                                    webView.loadLogin();
                                }
                                // Titles are set from actionType even when the login page was
                                // loaded instead of the requested one.
                                if (actionType == ACTION_MODIFY_PWD) {
                                    titleView.setText(ResourceUtil.getResourceId(context, "bdp_account_pwd_modify_title", "string"));
                                }
                                if (actionType == ACTION_BIND_MOBIlE) {
                                    titleView.setText(BindWidgetAction.BIND_MOBILE.getName());
                                }
                                if (actionType == ACTION_REBIND_MOBIlE) {
                                    titleView.setText(BindWidgetAction.REBIND_MOBILE.getName());
                                }
                            }
                        }
                    }, 100);

                    // Hides the dialog as soon as the view is attached, before the delayed page
                    // load runs.
                    loadingDialog.loadStatusHide();
                    
                }

                @Override
                public void onFinish(Context context, int code, String notice) {

                    // Shows the notice passed by the initializer; the code argument is not
                    // inspected.
                    ToastUtil.show(context, notice);
                    loadingDialog.loadStatusHide();
                }

            };

            // Shown before the task starts; both initializer callbacks hide it.
            loadingDialog.loadStatusShow(null);
            AccountApi.startAccountTask(this, initializer);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        
        try {
            // initBtn runs for every non-portrait config, including the case where the
            // horizontal-login flag is off and the portrait layout was used.
            if (PlatformManager.getInstance().config != null) {
                if (PlatformManager.getInstance().config.screenMode != ScreenMode.PORTRAIT) {
                    initBtn();
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    
    /**
     * Called only for the configuration changes the activity handles itself. It refreshes cached
     * display metrics and rebuilds the title bar; any exception is ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        DeviceUtils.refreshDisplayMetrics(getBaseContext());
        try {
        	
        	releaseReceiver();
        	
        } catch (Exception e) {
        	
        }
    }

    /**
     * Replaces the title frame's content with a fresh inflation of the title layout and rebinds
     * backButton, closeButton and titleView. The lookups run even when titleFrame is null, and
     * buttons that are not found get no listener.
     */
    private void releaseReceiver() {
    	
    	if (titleFrame != null) {
    		int id = ResourceUtil.getResourceId(this, "bdp_paycenter_title_web", "layout");
        	
        	titleFrame.removeAllViews();
        	View view = layoutInflater.inflate(id, null);

        	titleFrame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        
        backButton = (ImageView) findViewById(ResourceUtil.getResourceId(getBaseContext(), "bdp_paycenter_btn_back",
                "id"));
        closeButton = (ImageView) findViewById(ResourceUtil.getResourceId(getBaseContext(), "bdp_paycenter_iv_close",
                "id"));
        
        titleView = (TextView) findViewById(ResourceUtil.getResourceId(getBaseContext(), "bdp_paycenter_tv_title",
                "id"));
        
        if (backButton != null) {
        	backButton.setOnClickListener(this);
        }
        
        if (closeButton != null) {
        	closeButton.setOnClickListener(this);
        }
    }
    
    /**
     * Called when the user clicks the "back" or "close" button.
     */
    public void onClick(View view) {
        // The back and close buttons share this handler: go back in the web history if possible,
        // otherwise close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
    
    @Override
    public ControllerManager getViewControllerManager() {
        // No controller manager is supplied for this activity.
        return null;
    }
    
    /**
    * 设置Activity处理结果
    * @param resultCode 结果码
    * @param resultDesc 结果描述信息
    * @param t 需要返回的数据
    */
   public final <T extends Parcelable> void setActivityCallbackResult(int resultCode, String resultDesc, T t){
       // The result is always RESULT_OK; the real outcome is in the extras, and each call replaces
       // the previous result.
       Intent data = new Intent();
       data.putExtra("intent_key_callback_result_code", resultCode);
       data.putExtra("intent_key_callback_result_desc", resultDesc);
       data.putExtra("intent_key_callback_extradata", t);
       setResult(RESULT_OK, data);
   }
   
   @Override
   protected void onDestroy() {
       
       // Clients are detached and JavaScript is turned off before the cache, including disk files,
       // is cleared and the view destroyed, all before super.onDestroy.
       if (webView != null) {
           webView.setWebChromeClient(null);
           webView.setWebViewClient(null);
           webView.getSettings().setJavaScriptEnabled(false);
           webView.clearCache(true);
           webView.removeAllViews();
           webView.destroy();
       }
       super.onDestroy();
   }
   
   
   /**
    * Static, so it is shared by the horizontal-login path and every instance of this activity, and
    * it outlives any single activity.
    */
   public static LoginCallback mSapiLoginResultListener = null;
   
   
   /**
    * Returns early when onCreate failed before creating the web view. The 0.7 scale and scroll
    * settings apply only when the layout has a view with id "back", which calls the SDK's back().
    */
   public void initBtn() {
       
       if (webView == null) {
           return;
       }
       
       final View back_button = findViewById(ResourceUtil.getResourceId(this, "back",
               "id"));
       if (back_button != null) {

           back_button.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View arg0) {
                   webView.back();
               }
           });
           
           webView.setScaleX(0.7f);
           webView.setScaleY(0.7f);

           webView.setVerticalFadingEdgeEnabled(false);
           webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

       }
       
       // Watches the visible window height to react to the soft keyboard. The first layout pass
       // records a baseline, and later passes compare against that first value, which is not
       // updated afterwards.
       webView.getViewTreeObserver().addOnGlobalLayoutListener(
               new ViewTreeObserver.OnGlobalLayoutListener() {

                   @Override
                   public void onGlobalLayout() {
                       try {
                           Rect r = new Rect();
                           webView
                                   .getWindowVisibleDisplayFrame(r);
                           // 获取当前屏幕的可见高度
                           int visibleHeight = r.height();
                           if (lastVisibleHeight == 0) {
                               lastVisibleHeight = visibleHeight;
                               return;
                           }

                           if (lastVisibleHeight == visibleHeight) {
                               return;
                           }
                           // Compares raw pixels. For example, a baseline of 1920 px and a new
                           // height of 1100 px give 820 px, which is over 200, so SMS-login and
                           // bind-mobile pages scroll.
                           if (lastVisibleHeight - visibleHeight > 200 && webView.getUrl() != null) {
                               if (webView.getUrl().endsWith("/sms_login_new")
                                       || webView.getUrl()
                                       .contains("sms_login") || webView.getUrl()
                                       .contains("act=bind_mobile")) {
                                   Handler h = new Handler(
                                           Looper.getMainLooper());
                                   // Waits one second on the main looper, then scrolls the web
                                   // view 200 dp down; for example, that is 400 px at a density of
                                   // 2.0.
                                   h.postDelayed(new Runnable() {

                                       @Override
                                       public void run() {
                                           try {
                                               webView
                                                       .scrollTo(
                                                               0,
                                                               DeviceUtils.dip2px(context, 200.0f));
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }

                                       }
                                   }, 1000);
                               }

                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               });
   }
   
   // 首次记录的可见高度
   private int lastVisibleHeight;
}
