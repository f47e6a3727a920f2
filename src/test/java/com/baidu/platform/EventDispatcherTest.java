/*
 * Feeds state JSON built by SdkInfoBuilder.buildStateJson into EventDispatcher's two entry points
 * and checks the visible effect of each code: a started AssistActivity, a listener call, or
 * nothing. setUp resets the SDK, clears PlatformManager's game activity and permits the
 * change-account launch. tearDown calls destroy so listeners and callbacks registered here do not
 * reach later tests. A logged-in state is made by setting the user directly on LoginSession's
 * singleton.
 */
package com.baidu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.info.SdkInfoBuilder;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import platformserver.GameStage;

/**
 * The float page's events: 2005 opens the platform's change-account page, 1004 reaches the game's
 * session-invalid listener, other codes do nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
    /**
     * Result codes passed to the session-invalid listener, in call order.
     */
    private final List<Integer> answers = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        BDGameSDK.initApplication(RuntimeEnvironment.getApplication());
        // Cleared so no activity left by an earlier test is used to start the page; the test reads
        // started activities from the application.
        PlatformManager.getInstance().gameActivity = null;
        GameStage.allowChangeAccountLaunch();
    }

    @After
    public void tearDown() {
        BDGameSDK.destroy();
    }

    @Test
    public void accountChangedOpensChangeAccountWithTheStoredCallback() {
        // Stores the callback that the 2005 event uses when it opens the page.
        AdPlaceResolver.setChangeAccountCallback(new ICallback<Object>() {
            @Override
            public void onCallback(int code, String message, Object data) {
            }
        });

        EventDispatcher.notifyAccountChanged(SdkInfoBuilder.buildStateJson(2005));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), started.getComponent().getClassName());
        // The intent's intent_key_action extra is expected to be 1 for this page; -1 is the
        // default if the extra is missing.
        assertEquals(1, started.getIntExtra("intent_key_action", -1));
    }

    @Test
    public void sessionFailedReachesTheSessionInvalidListener() {
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                answers.add(resultCode);
            }
        });
        // An empty cached user is enough for isLoggedIn to be true, so the logout caused by 1004
        // can be seen.
        LoginSession.InstanceHolder.instance.loginUser = new CachedLoginUser();

        EventDispatcher.notifySessionFailed(SdkInfoBuilder.buildStateJson(1004));

        assertEquals(1, answers.size());
        // The listener gets code 0, and the session ends up logged out.
        assertEquals(0, (int) answers.get(0));
        assertFalse(LoginSession.InstanceHolder.instance.isLoggedIn());
    }

    @Test
    public void otherStateCodesDoNothing() {
        AdPlaceResolver.setChangeAccountCallback(new ICallback<Object>() {
            @Override
            public void onCallback(int code, String message, Object data) {
            }
        });
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                answers.add(resultCode);
            }
        });
        LoginSession.InstanceHolder.instance.loginUser = new CachedLoginUser();

        // 1021 goes to the account-changed entry and a string that is not JSON goes to the
        // session-failed entry; neither may start a page, call the listener or log out.
        EventDispatcher.notifyAccountChanged(SdkInfoBuilder.buildStateJson(1021));
        EventDispatcher.notifySessionFailed("not json");

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(answers.isEmpty());
        assertTrue(LoginSession.InstanceHolder.instance.isLoggedIn());
        // Cleared here because this test leaves the user logged in.
        LoginSession.InstanceHolder.instance.loginUser = null;
    }
}
