/*
 * Checks PassportStore's rules for stored login tokens, each saved with an explicit time so their
 * order is under the test's control. A new store is made per test, and it reads and writes through
 * the context, which Robolectric provides fresh for each test. Saved users carry a uid, sign, name
 * and a bduss derived from the uid, and the assertions read them back from Passport fields.
 */
package com.baidu.platformsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.login2.LoginToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PassportStore 的规则：最新的有效凭证用于自动登录，签名用尽后不再自动登录，同一帐号只存一份，每个文件最多 5 个。
 */
@RunWith(RobolectricTestRunner.class)
public class PassportStoreTest {
    private Context context;
    private PassportStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new PassportStore();
    }

    private static CachedLoginUser user(String uid, String sign, String name) {
        CachedLoginUser user = new CachedLoginUser();
        user.credentials = new LoginToken();
        user.credentials.type = 0;
        user.credentials.uid = uid;
        user.credentials.sign = sign;
        user.accountName = name;
        user.baiduBduss = "bduss-" + uid;
        return user;
    }

    @Test
    public void latestValidPassportIsChosenUntilItsSignIsUsedUp() {
        assertFalse(store.hasPassport(context, 1));
        assertTrue(store.savePassport(context, user("1", "s1", "alice"), 100));
        assertTrue(store.savePassport(context, user("2", "s2", "bob"), 200));
        assertTrue(store.hasPassport(context, 1));

        // Time 200 is later than 100, so the second user is the latest; bsData carries the saved
        // bduss.
        Passport latest = store.findLatestPassport(context);
        assertEquals("bob", latest.name);
        assertEquals("s2", latest.account.sign);
        assertEquals("bduss-2", latest.bsData);

        // 36005 / 退出：签名清空且时间更新，最新一条不再可自动登录
        store.updatePassport(context, latest.account, 300);
        assertNull(store.findLatestPassport(context));
        // The entry can still be found by its token, now with an empty sign.
        assertEquals("", store.findPassportByType(context, latest.account).account.sign);
    }

    @Test
    public void autoLoginOffHidesStoredPassports() {
        store.savePassport(context, user("1", "s1", "alice"), 100);
        // Turning auto-login off hides the stored entry without deleting it; turning it back on
        // shows it again.
        LoginSession.setAutoLogin(context, false);
        assertNull(store.findLatestPassport(context));
        LoginSession.setAutoLogin(context, true);
        assertEquals("alice", store.findLatestPassport(context).name);
    }

    @Test
    public void sameAccountIsReplacedAndOnlyFiveAreKept() {
        // Six saves at times 10 to 60; with only five kept, uid 1, the oldest, is gone and uid 6
        // is the latest.
        for (int i = 1; i <= 6; i++) {
            store.savePassport(context, user(String.valueOf(i), "s" + i, "u" + i), i * 10);
        }
        // Built from uid 1 alone; the null lookup shows that account was evicted.
        LoginToken first = user("1", null, null).credentials;
        assertNull(store.findPassportByType(context, first));
        assertEquals("u6", store.findLatestPassport(context).name);

        CachedLoginUser again = user("3", "s3b", "u3b");
        again.nickName = null;
        // Saving uid 3 again at time 1000 replaces its entry instead of adding another, and it
        // becomes the latest.
        store.savePassport(context, again, 1000);
        assertEquals("s3b", store.findLatestPassport(context).account.sign);
        LoginToken third = again.credentials;
        assertEquals("u3b", store.findPassportByType(context, third).name);
    }

    @Test
    public void thirdPartyUsersAreNotStored() {
        CachedLoginUser user = user("9", "s9", "wx");
        user.thirdPartyUser = true;
        // A third-party user is refused with false and leaves nothing stored.
        assertFalse(store.savePassport(context, user, 100));
        assertFalse(store.hasPassport(context, 1));
    }
}
