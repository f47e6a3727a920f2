/*
 * Drives the public BDGameSDK calls inside one process with Robolectric. Each test starts with a
 * running GameStage server, an initialised application, a fresh Activity and no login user.
 * tearDown destroys the SDK before stopping the server. Callbacks become "name code" strings in
 * answers, so each test asserts the exact sequence of results. logIn writes a user straight into
 * LoginSession without the login UI, and a few checks reach private SDK state by reflection.
 */
package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.mobstat.BDStatCore;
import com.baidu.platform.EventDispatcher;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.PlatformState;
import com.baidu.platform.info.SdkInfoBuilder;
import com.baidu.platform.util.Constants;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.LoginToken;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platformserver.GameStage;
import platformserver.PlatformServer;

/**
 * BDGameSDK's in-process path: init, the login-state calls, logout, changeAccount, the
 * session-invalid listener, onTag, getChannel and destroy, against the platform server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BDGameSDKTest {
    private PlatformServer server;
    private Activity game;
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = GameStage.start();
        Application app = RuntimeEnvironment.getApplication();
        BDGameSDK.initApplication(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so each test begins logged out even if an earlier test left a user in the shared
        // session.
        LoginSession.InstanceHolder.instance.loginUser = null;
    }

    @After
    public void tearDown() {
        BDGameSDK.destroy();
        GameStage.stop(server);
    }

    private IResponse<Void> recorder(final String name) {
        return new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // For example recorder("init") answering code 0 adds "init 0".
                answers.add(name + " " + resultCode);
            }
        };
    }

    private static BDGameSDKSetting setting() {
        BDGameSDKSetting setting = GameStage.setting();
        // Portrait here is what makes isLandscape false in initAnswersAfterThePlatformInit.
        setting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        return setting;
    }

    private static CachedLoginUser logIn() {
        CachedLoginUser user = new CachedLoginUser();
        // guestId and credentials.uid hold the same value; the tests read the uid, token and
        // display name back through the public calls.
        user.guestId = "uid-7";
        user.accessToken = "token-7";
        user.displayName = "player7";
        user.credentials = new LoginToken();
        user.credentials.uid = "uid-7";
        LoginSession.InstanceHolder.instance.loginUser = user;
        return user;
    }

    @Test
    public void initBeforeInitApplicationFailsWithItsMessage() throws Exception {
        Field initialized = BDGameSDK.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Clears the static flag that initApplication set in setUp, so init sees the state of an
        // app that never called it.
        initialized.setBoolean(null, false);
        try {
            BDGameSDK.init(game, setting(), recorder("init"));
            fail("init ran before initApplication");
        } catch (RuntimeException e) {
            assertEquals("please call initApplication method in you Application first", e.getMessage());
        } finally {
            // Restored in finally so the flag is true again even when an assertion fails.
            initialized.setBoolean(null, true);
        }
        // init throws before its callback is ever called.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void initAnswersAfterThePlatformInit() throws Exception {
        BDGameSDK.init(game, setting(), recorder("init"));
        // init answers only through its callback once the platform init completes, so the test
        // waits on answers before it checks any state.
        GameStage.waitUntil(answers);

        assertEquals(Collections.singletonList("init 0"), answers);
        assertEquals(PlatformState.Status.ONLINE, PlatformManager.getInstance().state.status);
        assertEquals("100001", Constants.appId);
        assertFalse(PlatformManager.getInstance().isLandscape());
        // 统计的启动事件每次 init 只记一次，带着 appKey
        int starts = 0;
        // Every line of the stats log file in the app's files directory is scanned; only lines
        // with the start type are counted and checked for appKey.
        for (String line : Files.readAllLines(new File(game.getFilesDir(), BDStatCore.LOG_FILE).toPath(), StandardCharsets.UTF_8)) {
            if (line.contains("\"type\":\"start\"")) {
                starts++;
                assertTrue(line.contains("\"appKey\""));
            }
        }
        assertEquals(1, starts);
    }

    @Test
    public void loginStateCallsReadTheLoginUser() {
        // Before logIn, the SDK reports no login and a null uid.
        assertFalse(BDGameSDK.isLogined());
        assertNull(BDGameSDK.getLoginUid());
        logIn();

        assertTrue(BDGameSDK.isLogined());
        assertEquals("uid-7", BDGameSDK.getLoginUid());
        assertEquals("token-7", BDGameSDK.getLoginAccessToken());
        BDPlatformUser user = BDGameSDK.getLoginUser(game);
        assertEquals("uid-7", user.getUid());
        assertEquals("player7", user.getDisplayName());
    }

    @Test
    public void logoutEndsTheLogin() {
        logIn();
        BDGameSDK.logout();
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void changeAccountOpensPlatformChangeAccountAndLoginWithOtherAccountTellsListener() throws Exception {
        BDGameSDK.setSuspendWindowChangeAccountListener(game, recorder("change"));
        GameStage.allowChangeAccountLaunch();
        BDGameSDK.changeAccount();

        // getNextStartedActivity returns the next intent Robolectric recorded, so this is the one
        // changeAccount started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("intent_key_action", -1));

        // the platform logs in with another account (guest upgrade, float menu): the game hears 0
        LoginSession.InstanceHolder.instance.loginCallback.onCallback(0, "", null);
        // Code 0 reaches the change-account listener registered at the start, exactly once.
        assertEquals(Collections.singletonList("change 0"), answers);
    }

    @Test
    public void sessionInvalidReachesTheListenerAndEndsTheLogin() {
        BDGameSDK.setSessionInvalidListener(recorder("invalid"));
        logIn();

        // what ProtocolContext does when the server says the login is no longer valid
        LoginSession.InstanceHolder.instance.notifyLoginStateInvalid(game);

        assertEquals(Collections.singletonList("invalid 0"), answers);
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void onTagRefusesAnEmptyTagOrMap() throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        // The first call has an event but an empty map, and the second has a map but an empty
        // event; neither may queue a tag.
        BDGameSDK.onTag("level_up", data);
        data.put("level", "3");
        BDGameSDK.onTag("", data);
        // Counting under both names catches a tag queued under either one.
        assertEquals(0, pendingEvents("level_up") + pendingEvents(""));

        BDGameSDK.onTag("level_up", data);
        // The same map with a non-empty event queues exactly one tag.
        assertEquals(1, pendingEvents("level_up"));
    }

    private static int pendingEvents(String event) throws Exception {
        // The manager's singleton lives in a nested InstanceHolder class, read through its static
        // INSTANCE field, and pendingTags is the manager's private queue.
        Field holder = Class.forName(PerformanceTagManager.class.getName() + "$InstanceHolder")
                .getDeclaredField("INSTANCE");
        holder.setAccessible(true);
        Field pending = PerformanceTagManager.class.getDeclaredField("pendingTags");
        pending.setAccessible(true);
        int count = 0;
        for (Object tag : (List<?>) pending.get(holder.get(null))) {
            PerformanceTag t = (PerformanceTag) tag;
            // Tags with no extend, or whose extend has no event key (optString then returns null),
            // never match.
            if (t.extend != null && event.equals(t.extend.optString("event", null))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void getChannelIsThePlatformChannel() {
        // no channel packed in the APK: the platform's default channel
        assertEquals("60000", BDGameSDK.getChannel(game));
    }

    @Test
    public void destroyClosesFloatViewAndDropsListeners() {
        // Counts the decor's children before the float view is shown, for comparison after
        // destroy.
        int before = ((android.view.ViewGroup) game.getWindow().getDecorView()).getChildCount();
        BDGameSDK.setSessionInvalidListener(recorder("invalid"));
        BDGameSDK.setSuspendWindowChangeAccountListener(game, recorder("change"));
        BDGameSDK.showFloatView(game);
        logIn();

        BDGameSDK.destroy();
        // The main looper is advanced two seconds so that removal work posted by destroy runs
        // before the count is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, ((android.view.ViewGroup) game.getWindow().getDecorView()).getChildCount());
        assertFalse(BDGameSDK.isLogined());

        // Logging in again after destroy shows the dropped listeners stay silent. Neither the
        // invalid-login notice nor an account-change event produces an answer or starts an
        // activity.
        logIn();
        LoginSession.InstanceHolder.instance.notifyLoginStateInvalid(game);
        EventDispatcher.notifyAccountChanged(SdkInfoBuilder.buildStateJson(2005));
        assertTrue(answers.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
