/*
 * Exercises the LoginSession singleton directly with users built in memory: login state, the
 * broadcast sent when one user replaces another, logout, and what saving a user writes. The
 * singleton is shared, so each test starts and ends by clearing its user. lastBroadcast returns
 * the newest intent Robolectric recorded for the application, or null when none was sent.
 */
package com.baidu.platformsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.login2.LoginToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * LoginSession 的规则：登录态、切换用户时发出的广播（登录 / 游客转正 / 转百度帐号）、退出、保存凭证。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {
    private Application app;
    private LoginSession session;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        session = LoginSession.InstanceHolder.instance;
        session.clearLoginUser();
    }

    @After
    public void tearDown() {
        session.clearLoginUser();
    }

    /**
     * Builds a user whose token, name and sign derive from uid so assertions can predict them, for
     * example uid 1001 gives accessToken at-1001 and sign sign-1001; guestId, type and guest are
     * what the broadcast cases vary.
     */
    private static CachedLoginUser user(String guestId, int type, String uid, boolean guest) {
        CachedLoginUser user = new CachedLoginUser();
        user.guestId = guestId;
        user.guest = guest;
        user.accessToken = "at-" + uid;
        user.accountName = "name-" + uid;
        user.credentials = new LoginToken();
        user.credentials.type = type;
        user.credentials.uid = uid;
        user.credentials.sign = "sign-" + uid;
        return user;
    }

    private Intent lastBroadcast() {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        return intents.isEmpty() ? null : intents.get(intents.size() - 1);
    }

    @Test
    public void loginStateFollowsTheUser() {
        assertFalse(session.isLoggedIn());
        session.setLoginUser(app, user("g1", 0, "1001", false));
        assertTrue(session.isLoggedIn());
        assertEquals("at-1001", session.getAccessToken());
        // 首次登录不广播（没有被替换的用户）
        assertNull(lastBroadcast());
    }

    @Test
    public void replacingTheUserBroadcastsWhatChanged() {
        // Same guestId and uid, with guest going from true to false, is reported as a guest
        // becoming a full member.
        session.setLoginUser(app, user("g1", 0, "1001", true));
        session.setLoginUser(app, user("g1", 0, "1001", false));
        assertEquals("com.baidu.platformsdk.intent.guest2fullmember", lastBroadcast().getAction());

        // A different guestId and uid counts as a plain login, with result_code 0.
        session.setLoginUser(app, user("g2", 1, "2002", false));
        Intent login = lastBroadcast();
        assertEquals("com.baidu.platformsdk.intent.login", login.getAction());
        assertEquals(0, login.getIntExtra("result_code", -1));

        // Same guestId and uid with only the token type changing from 1 to 0 gives the conversion
        // broadcast, addressed to this app's package.
        session.setLoginUser(app, user("g2", 0, "2002", false));
        assertEquals("com.baidu.platformsdk.intent.convert2baiduaccount", lastBroadcast().getAction());
        assertEquals(app.getPackageName(), lastBroadcast().getPackage());
    }

    @Test
    public void clearLoginBroadcastsLogoutOnlyWhenLoggedIn() {
        // Clearing while nobody is logged in sends nothing.
        session.clearLogin(app);
        assertNull(lastBroadcast());
        session.setLoginUser(app, user("g1", 0, "1001", false));
        session.clearLogin(app);
        assertFalse(session.isLoggedIn());
        // The logout broadcast carries -1003; the default of 0 makes a missing extra fail.
        assertEquals(-1003, lastBroadcast().getIntExtra("result_code", 0));
    }

    @Test
    public void savedUserBecomesTheAutoLoginPassport() {
        CachedLoginUser user = user("g1", 0, "1001", false);
        // Auto-login is switched off first, so the true read below shows saveLoginUser turned it
        // back on.
        LoginSession.setAutoLogin(app, false);
        session.saveLoginUser(app, user);
        assertTrue(app.getSharedPreferences("bdp_pref", 0).getBoolean("al", false));
        // llat reads 0, matching the saved token's type 0; the default of -1 shows the key was
        // written.
        assertEquals(0, app.getSharedPreferences("bdp_pref", 0).getInt("llat", -1));
        Passport passport = session.getStoredPassport(app);
        assertEquals("1001", passport.account.uid);
        assertEquals("sign-1001", passport.account.sign);
    }
}
