/*
 * Holds the process-wide SDK state that every protocol request reads: app identity, channel, the
 * current session and token, app info, and a link to the LoginSession singleton that owns the
 * login user and passport. One instance exists. It is created when InstanceHolder is first loaded
 * and reached through getInstance. Session, token and app-info accessors synchronize on that
 * instance, so request threads see one value. Login, logout and the login-invalid handler tie the
 * session to keep-alive scheduling and stored login state. Static helpers hand work to the
 * error-message, pay-channel and background-task components.
 */
package com.baidu.platformsdk.config;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login.Passport;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.login2.LoginToken;
import com.baidu.platformsdk.passport.AppInfo;
import com.baidu.platformsdk.pay.channel.PayChannelCache;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.Logger;

public final class ProtocolContext {
    public long appId;
    public String appKey;
    public String channelId;
    public int platformType;
    public String gameId;
    /**
     * Set in the constructor, so it is never null here; getChannelId falls back to it.
     */
    public ChannelManager deviceInfo;
    private SessionData session;
    private AppInfo appInfo;
    /**
     * Starts as an empty string rather than null, independent of the session's own token bytes.
     */
    private String sessionToken = "";
    public RsaKeyHolder rsaKey;
    /**
     * Bound lazily by getPlatformType; updatePassport, getPassport, login and sendLoginRequest use
     * it directly, so it must be set before they run.
     */
    public LoginSession platform;

    private ProtocolContext() {
        this.deviceInfo = new ChannelManager();
    }

    /**
     * The JVM initialises InstanceHolder on its first use, and that initialisation is thread-safe,
     * so every caller gets the same instance.
     */
    public static ProtocolContext getInstance() {
        return InstanceHolder.instance;
    }

    public final synchronized void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public final synchronized AppInfo getAppInfo() {
        return this.appInfo;
    }

    /**
     * An explicit channelId wins; when it is null or empty, the channel comes from deviceInfo.
     */
    public final String getChannelId() {
        if (!TextUtils.isEmpty(this.channelId)) {
            return this.channelId;
        }
        return this.deviceInfo.getChannel();
    }

    /**
     * Maps a non-zero response status to a result code and message, which onReceive stores as the
     * request result.
     */
    static Pair2<Integer, String> fetchResult(Context context, int act) {
        new ErrorMessageLoader();
        return ErrorMessageLoader.getErrorMessage(context, act);
    }

    static void reportEvent(Context context, String selector) {
        new ErrorMessageLoader().checkCevAsync(context, selector);
    }

    static void reportPayEvent(Context context, String selector) {
        new PayChannelCache().updateVersion(context, selector);
    }

    static void runInBackground(Context context) {
        new BackgroundTasks().execute(context);
    }

    final synchronized void setToken(String token) {
        this.sessionToken = token;
    }

    public final synchronized String getToken() {
        return this.sessionToken;
    }

    /**
     * The first call binds platform to the LoginSession singleton and resets its login type once;
     * later calls only refresh it. The platformType field is only logged; the returned value is
     * the refreshed login type.
     */
    public final int getPlatformType() {
        if (this.platform == null) {
            this.platform = LoginSession.InstanceHolder.instance;
            this.platform.resetLoginType();
        }
        Log.i("BDPlaform", "BDPlatformType: " + this.platformType + "_" + this.platform.refreshLoginType());
        return this.platform.refreshLoginType();
    }

    public final synchronized SessionData getSession() {
        return this.session;
    }

    public final synchronized void setSession(SessionData session) {
        this.session = session;
    }

    public final synchronized boolean hasNoSession() {
        return this.session == null;
    }

    /**
     * Stamps the passport with ServerClock time, which is the device clock until a server time has
     * been synced.
     */
    public final void updatePassport(Context context, LoginToken token) {
        this.platform.updatePassport(context, token, ServerClock.currentServerTime());
    }

    public final Passport getPassport(Context context, LoginToken token) {
        return this.platform.getPassport(context, token);
    }

    /**
     * Stops the keep-alive first, then drops the session so hasNoSession turns true, then clears
     * the stored login.
     */
    final void logout(Context context) {
        KeepAlive.cancelKeepAlive(context);
        setSession(null);
        disconnect(context);
    }

    /**
     * Clears only the stored login; the in-memory session and the keep-alive stay as they are,
     * unlike in logout.
     */
    final void disconnect(Context context) {
        LoginSession.InstanceHolder.instance.clearLogin(context);
    }

    /**
     * For a non-null user, starts the keep-alive and enqueues a performance tag guarded by the
     * LoginBefore preference, so the tag is sent only on the first login on this install. The user
     * is passed to platform even when null.
     */
    public final void login(Context context, CachedLoginUser user) {
        if (user != null) {
            Logger.verbose();
            KeepAlive.scheduleKeepAlive(context);
            if (!PrefsStore.getInstance(context).getBoolean("LoginBefore")) {
                PerformanceTagManager.enqueue(context, PerformanceTag.create(74));
                PrefsStore.getInstance(context).putBoolean("LoginBefore", true);
            }
        }
        this.platform.setLoginUser(context, user);
    }

    public final void sendLoginRequest(Context context, CachedLoginUser user) {
        this.platform.saveLoginUser(context, user);
    }

    /**
     * Skips notification when platform has not been bound yet.
     */
    final void onLoginStateInvalid(Context context) {
        Log.i("GameService", "ProtocolContext LoginStateInvalid");
        if (this.platform != null) {
            this.platform.notifyLoginStateInvalid(context);
        }
    }

    ProtocolContext(byte b) {
        this();
    }

    static final class InstanceHolder {
        static ProtocolContext instance = new ProtocolContext((byte) 0);
    }
}
