/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the account manager, which holds the
 * SDK's settings, the signed-in account (session) and the app's global callback.
 *
 * The stand-in plays the passport server in memory: an account is built from what the user
 * entered. A user name signs in with the password it was first used with (a new name is signed up
 * with it); a phone number (SMS or one-key sign-in) is its own account. The signed-in account can
 * change its password (the old one must match) and bind a phone as its secure mobile (the pages of
 * SapiWebView). The uid is derived from the user name, and the session token is
 *     bduss = lower-case hex HMAC-SHA256(key "sapi2-standin", uid + "|" + username),
 * which the platform server stand-in recomputes from the Uid and UserName the SDK sends it.
 */
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mobstat.HexEncoder;
import com.baidu.sapi2.callback.GlobalCallback;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SapiAccountManager {
    /** the key the stand-in signs its session tokens with */
    public static final String BDUSS_KEY = "sapi2-standin";

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private static GlobalCallback globalCallback;

    private final Map<String, String> passwords = new HashMap<String, String>();
    /** user name → secure mobile bound on the bind widget */
    private final Map<String, String> mobiles = new HashMap<String, String>();
    private final SapiAccountService accountService = new SapiAccountService(this);
    private SapiConfiguration configuration;
    private SapiAccount session;

    private SapiAccountManager() {
    }

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public static void setGlobalCallback(GlobalCallback callback) {
        globalCallback = callback;
    }

    public synchronized void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public synchronized SapiConfiguration getSapiConfiguration() {
        return configuration;
    }

    public synchronized SapiAccount getSession() {
        return session;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public void getOneKeyLoginIsAvailable(com.baidu.sapi2.callback.OneKeyLoginCallback callback) {
        PassportSDK.getInstance().checkOneKeyLogin(callback);
    }

    public void logout() {
        SapiAccount old;
        synchronized (this) {
            old = session;
            session = null;
        }
        if (old != null && globalCallback != null) {
            globalCallback.onLogoutSuccess(old);
        }
    }

    /** true once init was called; otherwise the app is asked to init (GlobalCallback.onNeedInitPassSdk) */
    boolean checkInit() {
        if (getSapiConfiguration() == null && globalCallback != null) {
            globalCallback.onNeedInitPassSdk();
        }
        return getSapiConfiguration() != null;
    }

    /** signs in with a user name and password: the result's code is 0 and the session set, or an error */
    synchronized WebAuthResult passwordLogin(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return new WebAuthResult(-101, "请输入帐号和密码", "password");
        }
        String known = passwords.get(username);
        if (known != null && !known.equals(password)) {
            return new WebAuthResult(-102, "帐号或密码错误", "password");
        }
        passwords.put(username, password);
        WebAuthResult result = signIn(username, null, "password");
        result.accountType = known == null ? 1 : 0;
        return result;
    }

    /** signs up a new user name; a name in use is refused */
    synchronized WebAuthResult register(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return new WebAuthResult(-101, "请输入帐号和密码", "password");
        }
        if (passwords.containsKey(username)) {
            return new WebAuthResult(-103, "帐号已存在", "password");
        }
        passwords.put(username, password);
        WebAuthResult result = signIn(username, null, "password");
        result.accountType = 1;
        return result;
    }

    /** sets a new password for a known user name */
    synchronized WebAuthResult resetPassword(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return new WebAuthResult(-101, "请输入帐号和密码", "password");
        }
        if (!passwords.containsKey(username)) {
            return new WebAuthResult(-104, "帐号不存在", "password");
        }
        passwords.put(username, password);
        return new WebAuthResult(0, "密码已重置", "password");
    }

    /** changes the password of the account signed in with bduss; the old password must match */
    synchronized SapiResult modifyPassword(String bduss, String oldPassword, String newPassword) {
        if (session == null || !session.bduss.equals(bduss)) {
            return new SapiResult(400021, "登录状态已失效，请重新登录");
        }
        if (TextUtils.isEmpty(newPassword)) {
            return new SapiResult(-101, "请输入新密码");
        }
        if (oldPassword == null || !oldPassword.equals(passwords.get(session.username))) {
            return new SapiResult(-102, "原密码错误");
        }
        passwords.put(session.username, newPassword);
        return new SapiResult(0, "密码已修改");
    }

    /** binds the (verified) phone as the secure mobile of the account signed in with bduss */
    synchronized SapiResult bindMobile(String bduss, String phone) {
        if (session == null || !session.bduss.equals(bduss)) {
            return new SapiResult(400021, "登录状态已失效，请重新登录");
        }
        session.phone = phone;
        mobiles.put(session.username, phone);
        return new SapiResult(0, "绑定成功");
    }

    /** the secure mobile bound to the user name (the platform server stand-in reads it); null if none */
    public synchronized String boundMobile(String username) {
        return mobiles.get(username);
    }

    /** signs in the owner of a verified phone number (SMS or one-key sign-in) */
    public synchronized WebAuthResult phoneLogin(String phone, String loginType) {
        WebAuthResult result = signIn(phone, phone, loginType);
        result.accountType = 0;
        return result;
    }

    private WebAuthResult signIn(String username, String phone, String loginType) {
        SapiAccount account = new SapiAccount();
        account.username = username;
        account.uid = uidOf(username);
        account.bduss = bdussOf(account.uid, username);
        account.phone = mobiles.containsKey(username) ? mobiles.get(username) : phone;
        session = account;
        final GlobalCallback callback = globalCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoginStatusChange();
                }
            });
        }
        return new WebAuthResult(0, "登录成功", loginType);
    }

    static String uidOf(String username) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("uid|" + username).getBytes("utf-8"));
            byte[] head = new byte[6];
            System.arraycopy(digest, 0, head, 0, head.length);
            return new BigInteger(1, head).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String bdussOf(String uid, String username) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(BDUSS_KEY.getBytes("utf-8"), "HmacSHA256"));
            return HexEncoder.toHex(mac.doFinal((uid + "|" + username).getBytes("utf-8")), "", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
