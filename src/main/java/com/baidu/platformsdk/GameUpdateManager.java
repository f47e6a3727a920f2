/*
 * Public static calls of the SDK, forwarded to the AccountManager singleton, the
 * login.LoginSession singleton and AccountApi. initialize has to come first: it runs
 * AccountManager.init, which sets the appContext and mainHandler that getSupportSchemeData and
 * queryOnlineTime read. Launch calls put an intent_key_action code into an AssistActivity intent
 * and register ConcertActivity with the caller's callback. Asynchronous queries wrap the caller's
 * callback in IntegerCallback, GameUpdateCallback or LongCallbackTask, which convert the raw
 * result.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.utils.AppLifecycleManager;
import com.baidu.platformsdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points over AccountManager and LoginSession. Three timestamps debounce the launch
 * paths: a call within 1000 ms of the last accepted one on the same timestamp is dropped with no
 * callback.
 */
public final class GameUpdateManager {
    /**
     * Shared by startLogin and startUserCenter, so each blocks the other: a login at 5000 ms
     * followed by the user center at 5600 ms gives 600 < 1000, and the second call is dropped.
     */
    private static long lastAuthLaunchTime = 0L;
    /**
     * Used only by startAccountAction.
     */
    private static long lastBindLaunchTime = 0L;
    /**
     * Used only by pay.
     */
    private static long lastPayLaunchTime = 0L;

    private GameUpdateManager() {
    }

    public static GameUpdateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String getVersion() {
        return "1.6.0.3";
    }

    /**
     * Throws IllegalArgumentException from AccountManager.init when params.token is empty.
     */
    public static void initialize(Context appContext, LoginSession params) {
        AccountManager.InstanceHolder.INSTANCE.init(appContext, params);
    }

    /**
     * Action 1. elapsedRealtime is monotonic, so clock changes do not affect the 1000 ms window.
     * The timestamp is stored before launching, so even a failed start blocks a retry for one
     * second.
     */
    public static void startAccountAction(Context ctx, final ICallback<Void> callback) {
        long lNow = SystemClock.elapsedRealtime();
        if (lNow - lastBindLaunchTime < 1000L) {
            Logger.trace();
            return;
        }
        lastBindLaunchTime = lNow;

        Intent intent = new Intent(ctx, AssistActivity.class);
        intent.putExtra("intent_key_action", 1);
        AssistActivity.setInvoker(new ActivityLauncher(callback, ConcertActivity.class));
        // 非 Activity 的 context（如 Application）需要新任务才能启动界面
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Action 0; it shares its debounce timestamp with startUserCenter.
     */
    public static void startLogin(Context ctx, final ICallback<Void> callback) {
        long lNow = SystemClock.elapsedRealtime();
        if (lNow - lastAuthLaunchTime < 1000L) {
            Logger.trace();
            return;
        }
        lastAuthLaunchTime = lNow;

        Intent intent = new Intent(ctx, AssistActivity.class);
        intent.putExtra("intent_key_action", 0);
        AssistActivity.setInvoker(new ActivityLauncher(callback, ConcertActivity.class));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Action 4; it shares its debounce timestamp with startLogin.
     */
    public static void startUserCenter(Context ctx, final ICallback<Void> callback) {
        long lNow = SystemClock.elapsedRealtime();
        if (lNow - lastAuthLaunchTime < 1000L) {
            Logger.trace();
            return;
        }
        lastAuthLaunchTime = lNow;

        Intent intent = new Intent(ctx, AssistActivity.class);
        intent.putExtra("intent_key_action", 4);
        AssistActivity.setInvoker(new ActivityLauncher(callback, ConcertActivity.class));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Builds {"event": eventId, "properties": extData} and queues it as a PerformanceTag of type
     * 72. putOpt skips null values, so a null extData leaves out "properties". A JSONException
     * only prints a stack trace, and the event is dropped.
     */
    public static void logEvent(Context ctx, String eventId, JSONObject extData) {
        JSONObject jEvent = new JSONObject();

        try {
            jEvent.putOpt("event", eventId);
            jEvent.putOpt("properties", extData);

            PerformanceTag tag = PerformanceTag.create(72);
            tag.extend = jEvent;

            PerformanceTagManager.enqueue(ctx, tag);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null context, a null callback or no login user. Otherwise it starts the
     * auth task with the user's access token and "0", and IntegerCallback turns the result into an
     * Integer.
     */
    public static boolean queryAuthenticateState(Context ctx, final ICallback<Integer> callback) {
        if (ctx == null || callback == null) {
            return false;
        }
        CachedLoginUser user = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getLoginUser();
        if (null == user) {
            return false;
        }
        AccountApi.startAuthTask(ctx, user.accessToken, "0",
                new IntegerCallback(AccountManager.InstanceHolder.INSTANCE, callback));
        return true;
    }

    /**
     * Needs both a LoginSession user and BDGameSDK.isLogined(). The callback is posted to the
     * main-looper handler created in init, so it runs later even when called on the main thread.
     */
    public static boolean queryOnlineTime(final ICallback<Long> callback) {
        CachedLoginUser user = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getLoginUser();
        if (user == null || !BDGameSDK.isLogined()) {
            return false;
        }
        ((AccountManager) AccountManager.InstanceHolder.INSTANCE).mainHandler.post(new LongCallbackTask(AccountManager.InstanceHolder.INSTANCE, callback));
        return true;
    }

    /**
     * Stores one callback on the login session; each call replaces the previous one.
     */
    public static void setTimeCallback(ICallback<Long> callback) {
        com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.timeCallback = callback;
    }

    /**
     * Returns false for a null context or callback; otherwise true once the update task is
     * started, and the result arrives through GameUpdateCallback.
     */
    public static boolean checkUpdate(Context ctx, final ICallback<GameUpdateModel> callback) {
        if (ctx == null || callback == null) {
            return false;
        }
        AccountApi.startGameUpdate(ctx, new GameUpdateCallback(AccountManager.InstanceHolder.INSTANCE, callback));
        return true;
    }

    public static boolean hasSession() {
        return com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.isLoggedIn();
    }

    /**
     * Returns the login user's guestId (the uid) through AccountManager, or null when nobody is logged in.
     */
    public static String getLoginUid() {
        return AccountManager.getLoginUid();
    }

    /**
     * Null when no login user is cached.
     */
    public static String getAccessToken() {
        CachedLoginUser user = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getLoginUser();
        return user != null ? user.accessToken : null;
    }

    /**
     * Ignores ctx and returns the same AccountApi.isVerified result as isAccountEnabled.
     */
    public static boolean isVerified(Context ctx) {
        return AccountApi.isVerified();
    }

    /**
     * A debounced call returns false with no callback, the same return value as a failed
     * validation in startPay. The timestamp is set before startPay runs, so an invalid order also
     * starts the one-second window.
     */
    public static boolean pay(Context ctx, PayOrderInfo info, String debugUrl, ICallback<PayOrderInfo> callback) {
        long lNow = SystemClock.elapsedRealtime();
        if (lNow - lastPayLaunchTime < 1000L) {
            Logger.trace();
            return false;
        }
        lastPayLaunchTime = lNow;
        return AccountManager.startPay(ctx, info, debugUrl, callback);
    }

    /**
     * The result arrives converted to PayRecord by LoginResultCallback; false means nothing was
     * sent.
     */
    public static boolean queryOrderStatus(Context ctx, String orderSerial, ICallback<PayRecord> callback) {
        return AccountManager.InstanceHolder.INSTANCE.queryAccountInfo(ctx, orderSerial, callback);
    }

    public static String getChannel(Context ctx) {
        return AccountManager.getChannel(ctx);
    }

    /**
     * A null ctx falls back to the context given to initialize.
     */
    public static BDPlatformUser getLoginUser(Context ctx) {
        return AccountManager.InstanceHolder.INSTANCE.getCurrentUser(ctx);
    }

    public static boolean upgradeGuest(Context ctx, ICallback<Void> callback, int upgradeType) {
        return AccountManager.InstanceHolder.INSTANCE.upgradeGuestAccount(ctx, callback, upgradeType);
    }

    public static boolean changePassword(Context ctx) {
        return AccountManager.InstanceHolder.INSTANCE.changePassword(ctx);
    }

    public static boolean isAccountEnabled() {
        return AccountApi.isVerified();
    }

    public static boolean bindMobile(Context ctx) {
        return ((AccountManager) AccountManager.InstanceHolder.INSTANCE).bindMobile(ctx);
    }

    public static boolean changeBindPhone(Context ctx) {
        return AccountManager.InstanceHolder.INSTANCE.changeBindPhone(ctx);
    }

    public static boolean showOrderDetail(Context ctx) {
        return AccountManager.InstanceHolder.INSTANCE.showOrderDetail(ctx);
    }

    /**
     * Signs the session out first, then resets the login-activity flag, shuts down performance
     * uploads and restores the AppConfig defaults.
     */
    public static void logout(final Context ctx) {
        com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.relogin(ctx);

        LoginActivity.ressetAliveFlag();
        PerformanceTagManager.triggerShutdown();
        AppConfig.resetDefaults();
    }

    /**
     * Only resets the login type; the user and configuration stay as they are.
     */
    public static void release() {
        com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.resetLoginType();
    }

    public static void registerLoginListener(ContextInitializer listener) {
        com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.setLoginListener(listener);
    }

    public static void registerPayListener(ResultListener listener) {
        com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.setErrorListener(listener);
    }

    /**
     * Only turns off auto-login for ctx and opens no screen.
     */
    public static void startSwitchAccount(Context ctx) {
        com.baidu.platformsdk.login.LoginSession.setAutoLogin(ctx, false);
    }

    public static void logStatistics(Context ctx) {
        PerformanceTagManager.enqueue(ctx, PerformanceTag.create(46));
    }

    public static boolean isRealNameRequired() {
        return FeatureFlags.DefaultHolder.instance.realNameRequired;
    }

    public static void initApplication(Application app) {
        AppLifecycleManager.getInstance().register(app);
    }

    /**
     * Reads "support_scheme_data" from the private "bdp_pref" preferences of the initialize
     * context, with "" when the key is absent; it needs initialize to have run, because appContext
     * is only set there.
     */
    public static String getSupportSchemeData() {
        String vendor = "";
        Context ctx = ((AccountManager) AccountManager.InstanceHolder.INSTANCE).appContext;
        SharedPreferences pref = ctx.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        String supportVendor = pref.getString("support_scheme_data", "");

        if (supportVendor != null) {
            vendor = supportVendor;
        }

        return vendor;
    }

    /**
     * Holder for the single GameUpdateManager, which getInstance returns.
     */
    static final class InstanceHolder {
        static final GameUpdateManager INSTANCE = new GameUpdateManager();
    }
}
