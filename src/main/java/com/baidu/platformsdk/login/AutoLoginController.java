/*
 * Drives the automatic login screen: createView inflates the layout and keeps its widgets, and
 * startAutoLogin either logs in locally as a guest or checks one-key login availability after
 * initializing the passport library. The public stopped flag is shared with the tasks and click
 * listeners of this package. Each task checks and sets it, so once a task or a skip button has set
 * it, later tasks return early and the dot animation ends. pendingRequest holds the running
 * account request so release can cancel it. createView must run first, because the other methods
 * use the widgets and context it sets.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.account.Cancellable;
import com.baidu.platformsdk.account.PassportInitializer;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.sapi2.SapiAccountManager;

public final class AutoLoginController extends BaseController {

	public LinearLayout accountLayout;
	public TextView loginTypeText;
	public TextView accountText;
	public TextView loggingInText;
	private TextView loggingPointText;
	public View changeAccountButton;
	public View autoLoginBody;

	/**
	 * Set by the auto-login tasks and skip listeners, and read by the startLoadingAnimation loop
	 * and by the tasks, so that each of them runs only once.
	 */
	public boolean stopped = false;
	/**
	 * When true, startAutoLogin takes the local guest path instead of the one-key login check.
	 */
	public boolean autoLoginEnabled = false;

	/* package */ Cancellable pendingRequest;
	private SsoState ssoState;
	private Context context;

    public AutoLoginController(ControllerManager manager) {
        super(manager);
    }

    @Override
    public final View createView(Activity activity) {

		// Kept for startAutoLogin, which hands it to PassportInitializer and AccountApi.
		context = activity;

        LayoutInflater inflater = LayoutInflater.from(activity);
        int layoutId = ResourceUtil.getResourceId(activity, "bdp_view_controller_account_login_auto", "layout");

        View view = inflater.inflate(layoutId, null);

        accountLayout = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(activity, "lin_account", "id"));
        loginTypeText = (TextView) view.findViewById(ResourceUtil.getResourceId(activity, "txt_login_type", "id"));
        accountText = (TextView) view.findViewById(ResourceUtil.getResourceId(activity, "txt_account", "id"));
        loggingInText = (TextView) view.findViewById(ResourceUtil.getResourceId(activity, "txt_now_logining", "id"));

		loggingPointText = (TextView) view.findViewById(ResourceUtil.getResourceId(manager.activity,
				"txt_now_logining_point", "id"));

        changeAccountButton = view.findViewById(ResourceUtil.getResourceId(activity, "btn_change_account", "id"));

        autoLoginBody = view.findViewById(ResourceUtil.getResourceId(activity, "auto_login_body", "id"));


        return view;
    }

    @Override
    public final void onViewCreated(Activity activity, View view) {

    }

	public final void showLoginProgress () {
		// The widget fields are set in createView, so this must not run before it.
		autoLoginBody.setVisibility(View.VISIBLE);
		changeAccountButton.setVisibility(View.VISIBLE);
		accountLayout.setVisibility(View.VISIBLE);
		loggingInText.setText(ResourceUtil.getResourceId(getAppContext(), "bdp_account_autologin_now_logining", "string"));
	}

	public final void startLoadingAnimation () {

		new Thread(new Runnable() {
			@Override
			public void run () {
				try {
					final String[] dotStrings = new String[] {
							"",
							".",
							"..",
							"..."
					};
					int i = 0;
					// Runs at most 100 ticks of 200 ms, about 20 seconds, and ends early once
					// stopped is set; tick i shows dotStrings[i % 4], so tick 5 shows one dot.
					while(i < 100 && !stopped) {
						final String point = dotStrings[i % 4];
						Handler handler = new Handler(Looper.getMainLooper());
						// The text is changed through the main looper because this loop runs on a
						// background thread.
						handler.post(new Runnable() {
							@Override
							public void run () {
								loggingPointText.setText(point);
							}
						});
						Thread.sleep(200);
						++i;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public final void startAutoLogin () {
		if(autoLoginEnabled) {
			GuestLogin.loginAsGuest(getAppContext());
			Handler handler =  new Handler(Looper.getMainLooper());
			// After the local guest login call, the flow finishes 600 ms later with code 0 and the
			// login message.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finishWithResult(0,
							getAppContext().getString(ResourceUtil.getResourceId(getAppContext(), "bdp_passport_login", "string")));
				}
			}, 600);
		} else {
			PassportInitializer passportInitializer = new PassportInitializer(context) {
				@Override
				public void onFinish(Context callbackContext, int code, String message) {
					// Both callbacks start the same one-key availability check, and
					// OneKeyLoginChecker handles its answer.
					LogStore.forContext(manager.activity).record("one_key_login_availble_check");
                    SapiAccountManager.getInstance().getOneKeyLoginIsAvailable(new OneKeyLoginChecker(AutoLoginController.this));
				}

				@Override
				public void onStart(Context callbackContext) {
					LogStore.forContext(manager.activity).record("one_key_login_availble_check");
                    SapiAccountManager.getInstance().getOneKeyLoginIsAvailable(new OneKeyLoginChecker(AutoLoginController.this));
				}
			};
			AccountApi.startAccountTask(context, passportInitializer);
		}
	}

	// Delivers a result no sooner than one second after this callback was created
	public abstract class TimedCallback {

		private long startTime = SystemClock.elapsedRealtime();

		/**
		 * Example: a result arriving 300 ms after construction gives remaining 700, so onResult
		 * runs 700 ms later; at 1200 ms remaining is negative and onResult runs at once. The
		 * delayed call goes through a Handler on the calling thread's Looper, and data is not
		 * passed on.
		 */
		public final void deliverResult (final int code, final String message, final Object data) {
			long elapsed = SystemClock.elapsedRealtime() - startTime;
			final long remaining = 1000 - elapsed;
			if (remaining > 0) {
				new Handler().postDelayed(new Runnable() {
					public void run () {
						onResult(code, message);
					}
				}, remaining);
			} else {
				onResult(code, message);
			}
		}

		protected abstract void onResult (int code, String message);
	}

	// 生命周期结束，释放资源
	@Override
    public final void release () {
		super.release();
		// Marks the SSO state enabled, sets finished on each SsoLogin and releases it, then
		// empties the list and drops the state.
		if(ssoState != null) {
			ssoState.enabled = true;
			int i = 0;
			while (i < ssoState.ssoConnections.size()) {
				SsoLogin slogin = ssoState.ssoConnections.get(i);
				slogin.finished = true;
				slogin.release();
				++i;
			}
			ssoState.ssoConnections.clear();
			ssoState = null;
		}

		// Cancels the fetch or bind request started by AutoLoginTask, if one is still held.
		if(pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
    }
}
