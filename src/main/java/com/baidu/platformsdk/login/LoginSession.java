/*
 * Holds the process-wide signed-in user and turns changes to it into in-app broadcasts, while
 * handing on-disk credential records to a PassportStore. The single instance comes from
 * InstanceHolder. setLoginUser, clearLogin, clearSession, clearLoginUser and relogin replace or
 * drop loginUser under the instance lock, and only some of them broadcast. saveLoginUser persists
 * a login through the store and records its credential type in preferences. The mode in loginType
 * reaches the store only when resetLoginType copies it, so refreshLoginType followed by
 * resetLoginType is the order that applies a new mode.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.ContextInitializer;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.ResultListener;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.account.RequestTask;
import com.baidu.platformsdk.account.TaskRunner;
import com.baidu.platformsdk.config.KeepAlive;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ServerClock;
import com.baidu.platformsdk.config.SessionData;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.login2.AccessTokenRequest;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.login2.LoginToken;
import com.baidu.platformsdk.utils.LoginPrefs;

import java.lang.ref.WeakReference;

public final class LoginSession
{
    public PassportStore passportStore;
    /**
     * Captured from AccountApi.loginMode at construction; refreshLoginType re-reads it but does
     * not touch passportStore.mode.
     */
    private int loginType = AccountApi.loginMode;
    
    /**
     * Delivers timeStamp to timeCallback on the main thread with code 0 and an empty message;
     * nothing is posted when no callback is set at call time.
     */
    public final synchronized void postTimeCallback(final long timeStamp)
    {
        if (this.timeCallback != null)
        {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(
                new Runnable() {
                    @Override
                    public void run()
                    {
                        // timeCallback is read when the runnable executes, not when it was posted.
                        timeCallback.onCallback(0, "", timeStamp);
                    }
                });
        }
    }
    
    /**
     * Runs the registered ContextInitializer only when a user is signed in and the weakly held
     * listener is still reachable; each missing piece ends the call after a log line.
     */
    public final synchronized void notifyLoginStateInvalid(final Context context)
    {
        Log.i("GameService", "notifyLoginStateInvalid  loginUser : " + (loginUser == null));
        if (loginUser == null)
        {
            return;
        }
        
        Log.i("GameService", "LoginStateInvalid InvalidListener  : " + (this.invalidListener == null));
        if (this.invalidListener == null)
            return;
        
        // The WeakReference does not keep the listener alive, so whoever registers it must hold
        // its own reference for this to fire.
        final ContextInitializer listener = this.invalidListener.get();
        Log.i("GameService", "LoginStateInvalid listener  : " + (listener == null));
        if (listener != null)
        {
            listener.init(context);
        }
    }
    
    /**
     * Private, so instances are created only from inside this class, through InstanceHolder.
     */
    private LoginSession()
    {
        this.passportStore = new PassportStore();
    }
    
    public static final class InstanceHolder {
        public static LoginSession instance = new LoginSession();
    }
    
    /**
     * Copies the cached login mode into the store, which changes the files findLatestPassport and
     * hasPassport scan, then drops the current user without broadcasting.
     */
    public final void resetLoginType()
    {
        passportStore.mode = loginType;
        clearLoginUser();
    }
    
    public final int refreshLoginType()
    {
        loginType = AccountApi.getLoginMode();
        return loginType;
    }
    
    public final synchronized void clearLogin(Context context)
    {
        logoutLocal(context);
    }
    
    /**
     * Broadcasts logout only when a user was present, so repeated calls send at most one
     * broadcast.
     */
    private void logoutLocal(Context context)
    {
        if (loginUser != null)
        {
            loginUser = null;
            broadcastLogout(context);
        }
    }
    
    /**
     * When there is no current user, or its access token is empty, the new one is taken silently
     * with no broadcast; otherwise one of three broadcasts follows the replacement.
     */
    public final synchronized void setLoginUser(Context context, CachedLoginUser newLoginResult)
    {
        if (this.loginUser == null || (this.loginUser != null && TextUtils.isEmpty(this.loginUser.accessToken)))
        {
            this.loginUser = newLoginResult;
            return;
        }
        
        // Both flags need the old and new users to share a guestId. Example: old user is a guest
        // whose credentials match the new ones and the new user is a member, giving
        // guest2fullmember; otherwise old credential type 1 or 2 with new type 0 gives
        // convert2baiduaccount; anything else gives the ordinary login broadcast.
        boolean isGuestLogin = false;
        boolean isConvertGuest = false;
        if (this.loginUser != null && this.loginUser.guestId != null
            && this.loginUser.guestId.equals(newLoginResult.guestId))
        {
            if (this.loginUser.guest
                && (newLoginResult == null ? false
                    : this.loginUser.credentials.isSameAs(newLoginResult.credentials))
                && newLoginResult.isMember())
            {
                isGuestLogin = true;
            }
            else if (this.loginUser.credentials.type != 0
                     && newLoginResult.credentials.type == 0)
            {
                isConvertGuest = true;
            }
        }
        
        this.loginUser = newLoginResult;
        this.timeoutMillis = 3600;
        if (isGuestLogin)
        {
            Intent intent = new Intent();
            intent.setAction("com.baidu.platformsdk.intent.guest2fullmember");
            // setPackage limits these broadcasts to the app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        else if (isConvertGuest)
        {
            Intent intent = new Intent();
            intent.setAction("com.baidu.platformsdk.intent.convert2baiduaccount");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        else
        {
            broadcastLogin(context);
        }
        
        if (this.loginUser.credentials.type == 0 && this.loginUser.isMember())
        {
            TextUtils.isEmpty(this.loginUser.baiduBduss);
        }
    }
    
    /**
     * The store's result decides auto-login: false, for a third-party user or an unknown
     * credential type, turns it off. commit writes synchronously, so the type is stored when this
     * returns.
     */
    public final void saveLoginUser(Context context, CachedLoginUser newLoginResult)
    {
        boolean ret = storePassport(context, newLoginResult);
        setAutoLogin(context, ret);
        
        int loginType = newLoginResult.credentials.type;
        SharedPreferences sp = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("llat", loginType);
        editor.commit();
    }
    
    /**
     * Stamps the record with ServerClock time, so the signMillis values the store compares and
     * prunes by come from one clock.
     */
    public final boolean storePassport(Context context, CachedLoginUser newLoginResult)
    {
        long serverTime = ServerClock.currentServerTime();
        return passportStore.savePassport(context, newLoginResult, serverTime);
    }
    
    /**
     * Reports logout with the same action as a login but result_code -1003, and a localized text
     * looked up by resource name.
     */
    private static void broadcastLogout(Context context)
    {
        Log.i("GameService", "brocastLogout :");
        
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", -1003);
        intent.putExtra("result_desc",
            context.getString(ResourceUtil.getResourceId(context,"bdp_passport_logut", "string")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    
    /**
     * Receivers tell this apart from the logout broadcast only by result_code 0.
     */
    public static void broadcastLogin(Context context)
    {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", 0);
        intent.putExtra("result_desc",
            context.getString(ResourceUtil.getResourceId(context,"bdp_passport_login", "string")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    
    public final synchronized boolean isLoggedIn()
    {
        return this.loginUser != null ? true : false;
    }
    
    public final synchronized CachedLoginUser getLoginUser()
    {
        return this.loginUser;
    }
    
    /**
     * Ends the session without a logout broadcast: cancels keep-alive, clears the protocol
     * session, then drops the user.
     */
    public final synchronized void clearSession(Context context)
    {
        KeepAlive.cancelKeepAlive(context);
        ProtocolContext.getInstance().setSession((SessionData)null);
        if (loginUser != null)
        {
        	loginUser = null;
        }
    }
    
    public final synchronized String getAccessToken()
    {
        return this.loginUser == null ? null : this.loginUser.accessToken;
    }
    
    public final synchronized String getLoginToken()
    {
        return this.loginUser == null ? null : this.loginUser.uedaCode;
    }
    
    /**
     * Clears only uedaCode; the access token and the user stay, so isLoggedIn still returns true.
     */
    public final synchronized void clearToken()
    {
        if (this.loginUser != null)
            this.loginUser.uedaCode = null;
    }
    
    public final void updatePassport(Context context, LoginToken lr, long newServerTime)
    {
        passportStore.updatePassport(context, lr, newServerTime);
    }
    
    /**
     * Turns auto-login off even when no user is present. Otherwise it starts an access-token
     * request built from the current token, then drops the user with a logout broadcast and
     * returns true.
     */
    public final synchronized boolean relogin(Context context)
    {
        setAutoLogin(context, false);
        
        if (loginUser == null)
        {
            return false;
        }
        
        // The token must be read here, before logoutLocal sets loginUser to null.
        String token = loginUser.accessToken;
        AccessTokenRequest request = AccessTokenRequest.create(context, token);
        RequestTask task = new RequestTask<>(context, request, null);
        TaskRunner runner = new TaskRunner(context, task);
        runner.start();
        logoutLocal(context);
        return true;
    }
    
    public static void setAutoLogin(Context context, boolean autoLogin)
    {
        LoginPrefs.setAutoLogin(context, autoLogin);
    }
    
    /**
     * Unlike logoutLocal, sends no broadcast; the return value tells whether a user was dropped.
     */
    public final synchronized boolean clearLoginUser()
    {
        boolean hadLogin = false;
        if (this.loginUser != null)
        {
            hadLogin = true;
            this.loginUser = null;
        }
        
        return hadLogin;
    }
    
    public final Passport getPassport(Context context, LoginToken account)
    {
        return passportStore.findPassportByType(context, account);
    }
    
    /**
     * Null when the auto-login preference is off, the mode selects no files, or no stored record
     * is valid.
     */
    public final Passport getStoredPassport(Context context)
    {
        return passportStore.findLatestPassport(context);
    }
    
    private long timeoutMillis = 90 * 60; 
    public CachedLoginUser loginUser;
    public ICallback<Long> timeCallback;
    public ICallback<Void> logoutCallback;
    /** 以其他账号登录（悬浮窗切换账号、游客升级改登已有账号）时通知游戏 */
    public ICallback<Void> loginCallback;
    private ResultListener errorListener;
    
    /**
     * Held weakly; setLoginListener(null) clears it.
     */
    private WeakReference<ContextInitializer> invalidListener;
    public final synchronized void setLoginListener(ContextInitializer listener) {
        if (listener == null) {
            invalidListener = null;
            return;
        }
        this.invalidListener = new WeakReference<ContextInitializer>(listener);
    }
    
    /**
     * A null listener is ignored and keeps the previous one, so this method cannot clear it.
     */
    public final synchronized void setErrorListener(ResultListener listener)
    {
        if (listener != null)
            this.errorListener = listener;
    }
    
    /**
     * Calls the listener on the calling thread while the session lock is held.
     */
    public final synchronized void notifyError(int respCode, String detail)
    {
        if (this.errorListener != null)
        {
            this.errorListener.onResult(respCode, detail);
        }
    }
}
