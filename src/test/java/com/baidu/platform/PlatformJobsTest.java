/*
 * Each test starts GameStage's server and logs in a guest, then triggers an SDK call whose effect
 * arrives asynchronously. The tests therefore poll: they idle the main looper and sleep 20 ms up
 * to 1000 times, about 20 seconds. Results are checked from both sides: the container intent's
 * extras and the URL its WebView loaded, or the data the server stored for the account.
 */
package com.baidu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.floatview.FloatView;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.util.ResourceIds;
import com.baidu.platformsdk.login.LoginSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import platformserver.GameStage;
import platformserver.PlatformServer;

/**
 * The float menu, the announcement and reportUserData from BDGameSDK, against the platform server
 * stand-in: the pages the server gives (act 200) open in BDContainerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = GameStage.start();
        PlatformManager.getInstance().containerLauncher.container = null;
        game = GameStage.initAndLogInGuest();
    }

    @After
    public void tearDown() {
        BDGameSDK.destroy();
        GameStage.stop(server);
    }

    /**
     * Returns the first started BDContainerActivity intent, skipping other starts, or null after
     * about 20 s. Each round idles the main looper so posted callbacks can start the page.
     */
    private Intent nextContainerIntent() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && BDContainerActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Builds the container from the intent and reads the last URL its float_web_view loaded, which
     * shows the page was opened with that address.
     */
    private String loadedPage(Intent intent) {
        BDContainerActivity container = Robolectric.buildActivity(BDContainerActivity.class, intent).setup().get();
        WebView page = (WebView) container.findViewById(ResourceIds.getViewId(container, "float_web_view"));
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void tapOnFloatBallOpensTheMenuPageTheServerGave() throws Exception {
        BDGameSDK.showFloatView(game);
        // The ball is the last child added to the decor view.
        ViewGroup window = (ViewGroup) game.getWindow().getDecorView();
        android.view.View ball = window.getChildAt(window.getChildCount() - 1);
        // showing the ball loads this account's float data (act 200)
        for (int i = 0; i < 1000 && !String.valueOf(FloatView.announceInfo.url).startsWith(server.baseUrl()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A DOWN and an UP at the same point with no move between them make a tap.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));

        Intent menu = nextContainerIntent();
        assertNotNull(menu);
        String url = menu.getStringExtra("bdp_operate_url");
        // The URL comes from the server, so it starts with its base URL; the message shows the URL
        // on failure.
        assertTrue(url, url.startsWith(server.baseUrl()));
        assertEquals(url, loadedPage(menu));
    }

    @Test
    public void getAnnouncementInfoShowsTheServersAnnouncement() throws Exception {
        BDGameSDK.getAnnouncementInfo(game);

        Intent announce = nextContainerIntent();
        assertNotNull(announce);
        // The intent is tied to the announcement by its view id and by a loaded URL equal to the
        // one stored in FloatView.announceInfo.
        assertEquals(309, announce.getIntExtra("sdk_view_id", 0));
        assertTrue(FloatView.announceInfo.url.startsWith(server.baseUrl()));
        assertEquals(FloatView.announceInfo.url, loadedPage(announce));
    }

    @Test
    public void reportUserDataReachesTheServer() throws Exception {
        // The server keys user data by the logged-in guest's uid.
        String accountId = LoginSession.InstanceHolder.instance.getLoginUser().credentials.uid;
        BDGameSDK.reportUserData("{\"level\":12}");
        for (int i = 0; i < 1000 && server.acts().userData(accountId) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The JSON string reaches the server unchanged.
        assertEquals("{\"level\":12}", server.acts().userData(accountId));
    }
}
