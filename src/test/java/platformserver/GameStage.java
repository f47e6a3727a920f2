/*
 * Shared set-up for tests that run BDGameSDK against the local PlatformServer. start points
 * AppConfig at the server and clears the protocol session; stop stops it and clears the URL, so
 * the two go in pairs around each test. initAndLogInGuest runs initApplication, init and the guest
 * login in order, idling the main looper with waitUntil until each answers.
 * allowChangeAccountLaunch resets a static timestamp in GameUpdateManager that otherwise carries
 * over from test to test.
 */
package platformserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.ProtocolContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The set-up the tests of BDGameSDK against the platform server stand-in share: the server started
 * and the SDK pointed at it, the game's settings, init and the device guest's login, and the
 * change-account launch let through.
 */
public final class GameStage {

    private GameStage() {
    }

    /** Starts a server on data.json and points the SDK at it, with no protocol session yet. */
    public static PlatformServer start() throws IOException {
        return start(PlatformServer.loadData());
    }

    public static PlatformServer start(JSONObject data) throws IOException {
        // The server URL is set only after the server has started, so baseUrl is read from the
        // running server.
        PlatformServer server = new PlatformServer(data).start();
        AppConfig.setServerUrl(server.baseUrl());
        // Clearing the session keeps a session left by an earlier test from reaching this server.
        ProtocolContext.getInstance().setSession(null);
        return server;
    }

    public static void stop(PlatformServer server) {
        server.stop();
        // The URL is cleared so a later test does not reach a server that has stopped.
        AppConfig.setServerUrl(null);
    }

    /** The game's settings: app id 100001, app key "game-app-key". */
    public static BDGameSDKSetting setting() {
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(100001L);
        setting.setAppKey("game-app-key");
        return setting;
    }

    /**
     * initApplication, init from a new game Activity, then the device guest's login (what the login
     * page's guest entry sends); returns the game's Activity.
     */
    public static Activity initAndLogInGuest() throws InterruptedException {
        // initApplication comes before init, the same order OaidTest and the example game use.
        BDGameSDK.initApplication(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> init = new ArrayList<Integer>();
        BDGameSDK.init(game, setting(), new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                init.add(resultCode);
            }
        });
        waitUntil(init);
        // Only a result code of 0 from init counts as success; anything else fails here before
        // login is tried.
        assertEquals(0, (int) init.get(0));
        final List<Integer> login = new ArrayList<Integer>();
        AccountApi.startUserCheck(game, new ICallback<Object>() {
            @Override
            public void onCallback(int code, String message, Object data) {
                login.add(code);
            }
        });
        // waitUntil gives up silently after its limit, so the login check that follows is what
        // fails if no answer came.
        waitUntil(login);
        assertTrue("guest logged in", BDGameSDK.isLogined());
        return game;
    }

    /** GameUpdateManager drops a change-account launch within 1 s of the last one (kept across tests) */
    public static void allowChangeAccountLaunch() throws Exception {
        Field last = GameUpdateManager.class.getDeclaredField("lastBindLaunchTime");
        last.setAccessible(true);
        // -10000 puts the last launch at least 10 s before any clock reading of 0 or more, so the
        // next launch is never within the 1 s window.
        last.setLong(null, -10000L);
    }

    /** Runs the main looper until the list holds an answer (up to 20 s). */
    public static void waitUntil(List<?> answers) throws InterruptedException {
        // 1000 rounds of 20 ms of real sleep give up to 20 s; each round runs what is queued on
        // the main looper, so callbacks posted there get delivered.
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
