/*
 * Checks that a CachedLoginUser written with save comes back from restore with its guest id, guest
 * flag, online time and credentials. It also checks that GuestLoginRequest puts the cached guest
 * into its request body only after the "nativeGuest" preference is set to true. Both tests read
 * and write the same PrefsStore, so setUp clears both keys first.
 */
package com.baidu.platformsdk.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.config.ProtocolContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 离线（弱联网）用户的本地缓存，以及首次游客登录时发给服务器的游客信息。
 */
@RunWith(RobolectricTestRunner.class)
public class CachedLoginUserTest {

    /**
     * Fixed id, name and "0" credentials; the second test compares the request body's guestId and
     * userName against these values.
     */
    private static CachedLoginUser guest() {
        CachedLoginUser user = new CachedLoginUser();
        user.guestId = "6f1c-guest";
        user.displayName = "guest123";
        user.guest = true;
        user.credentials = new LoginToken();
        user.credentials.uid = "0";
        user.credentials.sign = "0";
        return user;
    }

    /** PrefsStore 是静态单例，跨测试保留：先清掉别的测试留下的缓存用户与游客标记 */
    @Before
    public void setUp() {
        PrefsStore prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.remove("nativeAutoLogin");
        prefs.remove("nativeGuest");
    }

    @Test
    public void cachedUserSurvivesSaveAndRestore() {
        Context context = RuntimeEnvironment.getApplication();
        // Null here relies on setUp having removed "nativeAutoLogin", the key under which the user
        // is cached.
        assertNull(CachedLoginUser.restore(context));
        CachedLoginUser user = guest();
        user.onlineTime = 42L;
        user.save(context);

        CachedLoginUser restored = CachedLoginUser.restore(context);
        assertEquals("6f1c-guest", restored.guestId);
        assertTrue(restored.guest);
        assertEquals(42L, restored.onlineTime);
        assertTrue(restored.credentials.isSameAs(user.credentials));
    }

    @Test
    public void firstGuestLoginSendsTheLocalGuest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GuestLoginRequest request = GuestLoginRequest.create(context);
        // With no guest flag set, the body is an empty JSON object (length 0), even though the
        // request was created.
        assertEquals(0, request.buildRequestBody(ProtocolContext.getInstance()).length());

        guest().save(context);
        // Saving the user alone is not enough: this flag is what makes the next body carry the
        // first-login marker, guestId and userName.
        PrefsStore.getInstance(context).putBoolean("nativeGuest", true);
        JSONObject body = request.buildRequestBody(ProtocolContext.getInstance());
        assertEquals("true", body.getString("isGuestFirstLogin"));
        assertEquals("6f1c-guest", body.getString("guestId"));
        assertEquals("guest123", body.getString("userName"));
        assertFalse(body.has(""));
    }
}
