/*
 * Sends one GameUpdateRequest through RequestExecutor to PlatformServer on a local port. The
 * client must go through the init and login exchange the class comment describes. The test then
 * checks the decoded GameUpdateModel, the server key kept in bdp_pref under pkm, and the
 * 32-character session token. setUp clears the key, session and stored pkm so the exchange starts
 * from nothing. tearDown resets the process-wide server url and session for later tests.
 */
package com.baidu.platformsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.platformsdk.crypto.CryptoUtil;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.update.GameUpdateRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import platformserver.PlatformServer;

/**
 * A type-4 request with no session, against the platform server stand-in on 127.0.0.1: init with the
 * built-in key is refused (1002 + the server's key), init again with the server's key, guest login,
 * then the request itself, encrypted with the agreed session key.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformRoundTripTest {
    private PlatformServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer().start();
        AppConfig.setServerUrl(server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        ProtocolContext protocol = ProtocolContext.getInstance();
        protocol.appKey = "game-app-key";
        protocol.appId = 5;
        protocol.gameId = context.getPackageName();
        protocol.rsaKey = null;
        protocol.setSession(null);
        // Removing pkm means the key checked at the end can only have been stored during this run.
        context.getSharedPreferences("bdp_pref", 0).edit().remove("pkm").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.setServerUrl(null);
        ProtocolContext.getInstance().setSession(null);
    }

    @Test
    public void initAgreesKeyAfter1002ThenRequestRoundTrips() throws Exception {
        final Object[] result = {null, null};
        // The loop idles the main looper every 20 ms, at most 1000 times, until the callback has
        // stored a code. Work posted to Robolectric's paused main looper runs only when it is
        // idled.
        RequestExecutor.create().execute(GameUpdateRequest.create(context), (code, msg, data) -> {
            result[0] = code;
            result[1] = data;
        });
        for (int i = 0; i < 1000 && result[0] == null; i++) { // up to 20 s
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals(0, result[0]);
        GameUpdateModel model = (GameUpdateModel) result[1];
        // Update "1", version "2.0" and a download url on the server's base url are the values the
        // local server returns.
        assertEquals("1", model.getUpdate());
        assertEquals("2.0", model.getVersionName());
        assertTrue(model.getDownloadUrl().startsWith(server.baseUrl()));
        // the 1002 answer made the client keep the server's key (obfuscated) for the retry
        String storedKey = context.getSharedPreferences("bdp_pref", 0).getString("pkm", null);
        // The stored value is passed through CryptoUtil.decode before its form is checked: 256 hex
        // digits.
        assertTrue(CryptoUtil.decode(storedKey).matches("[0-9A-Fa-f]{256}"));
        SessionData session = ProtocolContext.getInstance().getSession();
        assertNotNull(session);
        // A 32-character token matches the 32-byte token field that opens every request packet.
        assertEquals(32, session.getTokenString().length());
    }
}
