/*
 * Static entry points for account operations on the shared LoginSession. Network calls take one of
 * two routes. The first is a TaskRunner, which returns a Cancellable and first sets up a protocol
 * session if none exists. The second sends the request straight to a new RequestExecutor, with the
 * callback wrapped by MainThreadCallback. The executor-based methods that need the stored access
 * token return false and send nothing when it is empty. Reads and writes of the stored passport
 * run on a background CallableTask, while the synchronous getters read the cached login user
 * directly.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.AccountInfo;
import com.baidu.platformsdk.login.AccountInfo2;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login.Passport;
import com.baidu.platformsdk.login2.AccessTokenLoginTask;
import com.baidu.platformsdk.login2.AutoLoginValidator;
import com.baidu.platformsdk.login2.BdussLoginTask;
import com.baidu.platformsdk.login2.BindPhoneTask;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.login2.GuestTokenLoginTask;
import com.baidu.platformsdk.login2.LoginToken;
import com.baidu.platformsdk.login2.PhoneNumberRequest;
import com.baidu.platformsdk.login2.SecurityCodeRequest;
import com.baidu.platformsdk.login2.SecurityInfo;
import com.baidu.platformsdk.login2.SecurityInfoRequest;
import com.baidu.platformsdk.login2.TokenLoginTask;
import com.baidu.platformsdk.realname2.RealNameAuthInfo;
import com.baidu.platformsdk.realname2.RealNameAuthTask;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.update.GameUpdateRequest;

import java.util.concurrent.Callable;

public final class AccountApi {

	/**
	 * Mutable global; getLoginMode returns whatever was last assigned here, and 0 until then.
	 */
	public static int loginMode = 0;
	public static int defaultLoginMode = 2;

	/**
	 * Runs any BaseTask subclass through a TaskRunner; the returned runner is the handle for
	 * cancel.
	 */
	public static <T> Cancellable startAccountTask(Context context, PassportInitializer task) {
		TaskRunner taskRunner = new TaskRunner(context, task);
		taskRunner.start();
		return taskRunner;
	}

	public static int getLoginMode() {
		return loginMode;
	}

	public static Cancellable startCheckAccount(Context context, String userName, String bduss, String uid,
                                                ICallback<Object> callback) {
		// The BDUSS login task is wrapped in a RequestTask that reports to the callback, and
		// TaskRunner starts it after any needed session setup; the callback is passed unwrapped,
		// unlike in the executor-based methods below.
		BdussLoginTask task = BdussLoginTask.create(context, userName, bduss, uid);
		RequestTask<Object> requestTask = new RequestTask<Object>(context, task, callback);
		TaskRunner taskRunner = new TaskRunner(context, requestTask);
		taskRunner.start();
		return taskRunner;
	}

	public static Cancellable startBindAccount(Context context, String userName, LoginToken loginToken, ICallback<Object> callback) {
		// Same runner route, with a user name and a LoginToken.
		TokenLoginTask task = TokenLoginTask.create(context, userName, loginToken);
		RequestTask<Object> requestTask = new RequestTask<Object>(context, task, callback);
		TaskRunner taskRunner = new TaskRunner(context, requestTask);
		taskRunner.start();
		return taskRunner;
	}

	public static Cancellable startFetchAccount(Context context, LoginToken loginToken, ICallback<Object> callback) {
		// Same runner route for a guest token; no user name is sent.
		GuestTokenLoginTask task = GuestTokenLoginTask.create(context, loginToken);
		RequestTask<Object> requestTask = new RequestTask<Object>(context, task, callback);
		TaskRunner taskRunner = new TaskRunner(context, requestTask);
		taskRunner.start();
		return taskRunner;
	}

	public static boolean isLoggedIn(Context context) {
        // Runs synchronously on the caller's thread and returns LoginSession.relogin's result
        // unchanged.
        boolean autoLogin = LoginSession.InstanceHolder.instance.relogin(context);
		return autoLogin;
	}

	public static void fetchLoginInfo(final Context context, ICallback<Passport> callback) {
		// The stored passport is read on the cached executor; per CallableTask, a null passport
		// reaches the callback as code Integer.MIN_VALUE with a null result.
		CallableTask<Passport> task = new CallableTask<Passport>(new Callable<Passport>() {
				public Passport call() {
					return LoginSession.InstanceHolder.instance.getStoredPassport(context);
				}
			}, MainThreadCallback.wrap(callback));
		task.execute();
	}

	public static AccountInfo getCurrentAccount() {
		CachedLoginUser user = LoginSession.InstanceHolder.instance.getLoginUser();
		// Returns null both when nobody is logged in and when the cached user is a guest.
		if (user == null) {
			return null;
		}
		if (user.guest) {
			return null;
		}
        AccountInfo accountInfo = AccountInfo.fromResponse(user);
		return accountInfo;
	}

	public static boolean startSmsBinding(Context context, String phoneNo, ICallback<Void> callback) {
		String accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
		// Returns false without sending a request when no access token is stored; the callback is
		// then never called.
		if (TextUtils.isEmpty(accessToken)) {
			return false;
		}
		PhoneNumberRequest phoneNumberRequest = PhoneNumberRequest.createPlain(context, accessToken, phoneNo);
		RequestExecutor.create().execute(phoneNumberRequest, MainThreadCallback.wrap(callback));
		return true;
	}

	public static boolean startAccountUpdate(Context context, String phoneNo, String phoneCode, ICallback<Void> callback) {
        String accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
		if (TextUtils.isEmpty(accessToken)) {
			return false;
		}
		// Same token rule as startSmsBinding; binds a phone number with its SMS code and no
		// security code.
		BindPhoneTask phoneTask = BindPhoneTask.createWithoutSecurity(context, accessToken, phoneNo, phoneCode);
		RequestExecutor.create().execute(phoneTask, MainThreadCallback.wrap(callback));
		return true;
	}

	public static boolean startAccountModify(final Context context, final String phoneNo, final String securityCode, ICallback<Void> callback) {
        String accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
		if (TextUtils.isEmpty(accessToken)) {
			return false;
		}
		// Sends the phone and security code through the createSecurityType1 variant;
		// startAccountCreate sends the same inputs through createSecurityType2.
		PhoneNumberRequest phoneNumberRequest = PhoneNumberRequest.createSecurityType1(context, accessToken, phoneNo, securityCode);
		RequestExecutor.create().execute(phoneNumberRequest, MainThreadCallback.wrap(callback));
		return true;
	}

	public static boolean startAccountModifyExtra(final Context context, final String phoneNo, String phoneCode, final String securityCode, ICallback<Void> callback) {
        String accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
		if (TextUtils.isEmpty(accessToken)) {
			return false;
		}
		// Binds using the phone, its SMS code and the security code together.
		BindPhoneTask phoneTask = BindPhoneTask.create(context, accessToken, phoneNo, phoneCode, securityCode);
		RequestExecutor.create().execute(phoneTask, MainThreadCallback.wrap(callback));
		return true;
	}

    public static boolean queryAccountInfo(Context context, ICallback<SecurityInfo> callback) {
        String accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        // Requests SecurityInfo for the stored token; the result comes back through the callback
        // wrapped by MainThreadCallback.
        SecurityInfoRequest securityInfoRequest = SecurityInfoRequest.create(context, accessToken);
        RequestExecutor.create().execute(securityInfoRequest, MainThreadCallback.wrap(callback));
        return true;
    }

	public static boolean startAccountLookup(final Context context, final String securityCode, ICallback<Void> callback) {
        String accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
		if (TextUtils.isEmpty(accessToken)) {
			return false;
		}
		// Sends only the security code along with the stored token.
		SecurityCodeRequest securityTokenRequest = SecurityCodeRequest.create(context, accessToken, securityCode);
		RequestExecutor.create().execute(securityTokenRequest, MainThreadCallback.wrap(callback));
		return true;
	}

    /**
     * 安全校验码验证
     */
	public static boolean startAccountCreate(final Context context, final String phoneNo, final String securityCode, ICallback<Void> callback) {
        String accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
		if (TextUtils.isEmpty(accessToken)) {
			return false;
		}
		PhoneNumberRequest phoneNumberRequest = PhoneNumberRequest.createSecurityType2(context, accessToken, phoneNo, securityCode);
		RequestExecutor.create().execute(phoneNumberRequest, MainThreadCallback.wrap(callback));
		return true;
	}

    /**
     * 安全信息绑定绑定
     * @param phoneNo 手机号码
     * @param phoneCode    短信验证码
     * @param oldPhoneNo   原手机号
     * @param oldPhoneCode 原手机号的验证码
     */
	public static boolean startAccountFull(final Context context, final String phoneNo, String phoneCode, String oldPhoneNo, String oldPhoneCode,
                                           ICallback<Void> callback) {
        String accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
		if (TextUtils.isEmpty(accessToken)) {
			return false;
		}
		// Uses the variant that carries the old phone number and its code alongside the new pair.
		BindPhoneTask phoneTask = BindPhoneTask.createWithSecurity(context, accessToken, phoneNo, phoneCode, oldPhoneNo, oldPhoneCode);
		RequestExecutor.create().execute(phoneTask, MainThreadCallback.wrap(callback));
		return true;
	}

	public static AccountInfo2 getAccountInfo() {
		CachedLoginUser user = LoginSession.InstanceHolder.instance.getLoginUser();
		if (user == null) {
			return null;
		}
		if (user.guest) {
			return null;
		}
        // Same null rules as getCurrentAccount, but builds an AccountInfo2 from the session's
        // user.
        AccountInfo2 accountInfo2 = AccountInfo2.fromSession(user);
		return accountInfo2;
	}

	public static boolean isVerified() {
		// Unlike the getters above, this does not exclude guests; only a missing user yields
		// false.
		CachedLoginUser user = LoginSession.InstanceHolder.instance.getLoginUser();
		if (user == null) {
			return false;
		}
		boolean hasPhoneNum = user.hasPhoneNum;
		return hasPhoneNum;
	}

	public static Cancellable startAuthTask(Context context, String accessToken, String from, ICallback<RealNameAuthInfo> callback) {
		// Uses the caller-supplied token as given, with no emptiness check and no LoginSession
		// lookup.
		RealNameAuthTask task = RealNameAuthTask.create(context, accessToken, from);
		RequestTask<RealNameAuthInfo> requestTask = new RequestTask<RealNameAuthInfo>(context, task, callback);
		TaskRunner taskRunner = new TaskRunner(context, requestTask);
		taskRunner.start();
		return taskRunner;
	}

    /**
     * 获取sdk版本更新信息
     */
    public static Cancellable startGameUpdate(Context context, ICallback<GameUpdateModel> callback) {
        // Goes through the same RequestTask and TaskRunner route, so it also waits for session
        // setup when no session exists.
        GameUpdateRequest gameUpdateRequest = GameUpdateRequest.create(context);
        RequestTask<GameUpdateModel> requestTask = new RequestTask<GameUpdateModel>(context, gameUpdateRequest, callback);
        TaskRunner taskRunner = new TaskRunner(context, requestTask);
        taskRunner.start();
        return taskRunner;
    }

	public static void checkLoginStatus(Context context, ICallback<Boolean> callback) {
		// CallableTask treats only a null result as failure, so a false passport check still
		// arrives as code 0 with "ok".
		CallableTask<Boolean> callableTask = new CallableTask<Boolean>(new AccountInfoCallable(context), MainThreadCallback.<Boolean>wrap(callback));
		callableTask.execute();
	}

	public static void logoutAccount(final Context context, ICallback<Void> callback) {
		CallableTask<Void> callableTask = new CallableTask<Void>(new Callable<Void>() {
            public Void call() {
                // Runs on the background executor; blanking credentials.sign changes the cached
                // user object itself, and that same object is then written back to the store.
                CachedLoginUser loginUser = LoginSession.InstanceHolder.instance.getLoginUser();
                if (loginUser != null) {
                    loginUser.credentials.sign = "";
                    LoginSession.InstanceHolder.instance.storePassport(context, loginUser);
                }
                return null;
            }
        }, MainThreadCallback.<Void>wrap(callback));
		callableTask.execute();
	}

    /**
     * 提交自动登录
     */
	public static Cancellable startUserCheck(Context context, ICallback<Object> callback) {
		// AutoLoginValidator goes through the runner like the login tasks, so the returned handle
		// can cancel it.
		AutoLoginValidator validator = AutoLoginValidator.create(context);
		RequestTask<Object> requestTask = new RequestTask<Object>(context, validator, callback);
		TaskRunner taskRunner = new TaskRunner(context, requestTask);
		taskRunner.start();
		return taskRunner;
	}

	/**
	 * Returns false without starting if no access token is stored; the runner is not returned, so
	 * this task cannot be cancelled.
	 */
	public static boolean startVerifyTask(Context context, String userName, String bduss,
                                          String uid, ICallback<Object> callback) {
		String accessToken = LoginSession.InstanceHolder.instance.getAccessToken();
		if (TextUtils.isEmpty(accessToken)) {
			return false;
		}
		// Unlike startCheckAccount, this login task also carries the stored access token.
		AccessTokenLoginTask accessTokenLoginTask = AccessTokenLoginTask.create(context, accessToken, userName, bduss, uid);
		RequestTask<Object> requestTask = new RequestTask<Object>(context, accessTokenLoginTask, callback);
		TaskRunner taskRunner = new TaskRunner(context, requestTask);
		taskRunner.start();
		return true;
	}

	public static void saveAccount(Context context, CachedLoginUser loginUser) {
		// Fire and forget: the callback is null, so if storing fails, CallableTask only prints the
		// stack trace.
		CallableTask<Void> callableTask = new CallableTask<Void>(new AccountSaveCallable(context, loginUser), null);
		callableTask.execute();
	}
}
