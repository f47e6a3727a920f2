/*
 * Drives the game SDK's float ball, announcement and user-data calls against a locally started
 * PlatformServer under Robolectric. Each test starts the server, logs in a guest, makes an SDK
 * call, then polls the main looper until an activity intent, a loaded URL or a server record
 * appears. Helpers share the server and game fields that setUp fills. The container launcher's
 * remembered container is cleared before login, and tearDown destroys the SDK before it stops the
 * server.
 */
package com.baidu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.floatview.FloatView;
import com.baidu.platform.floatview.FloatWebView2;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platform.util.ResourceIds;
import com.baidu.platform.web.config.WebUrls;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.utils.WebViewSetup;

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
    /**
     * Started fresh for every test; its base URL is the prefix that the pages it serves must
     * carry.
     */
    private PlatformServer server;
    /**
     * The game activity returned by the guest login; the float ball and the announcement attach to
     * it.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = GameStage.start();
        // Clears any container held over from an earlier test, so each test starts without one
        // before the guest logs in.
        PlatformManager.getInstance().containerLauncher.container = null;
        game = GameStage.initAndLogInGuest();
    }

    @After
    public void tearDown() {
        BDGameSDK.destroy();
        GameStage.stop(server);
    }

    /**
     * Polls up to 1000 times with a 20 ms sleep, about 20 seconds, and idles the main looper each
     * round so posted callbacks run. Intents for any other activity are taken from the queue and
     * dropped. Returns null if no BDContainerActivity start arrives.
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
     * Builds and sets up the container with the given intent, then returns the last URL its
     * float_web_view was asked to load.
     */
    private String loadedPage(Intent intent) {
        BDContainerActivity container = Robolectric.buildActivity(BDContainerActivity.class, intent).setup().get();
        WebView page = (WebView) container.findViewById(ResourceIds.getViewId(container, "float_web_view"));
        return shadowOf(page).getLastLoadedUrl();
    }

    /**
     * Shows the ball, taking it as the last child added to the decor view. The ball waits for its
     * float data before the tap, so the loop waits until announceInfo.url carries the server's
     * base URL. String.valueOf turns a still-null url into "null", which fails the prefix check
     * instead of throwing. A down and an up at (5,5) make one tap.
     */
    private Intent tapFloatBall() throws Exception {
        BDGameSDK.showFloatView(game);
        ViewGroup window = (ViewGroup) game.getWindow().getDecorView();
        android.view.View ball = window.getChildAt(window.getChildCount() - 1);
        // showing the ball loads this account's float data (act 200)
        for (int i = 0; i < 1000 && !String.valueOf(FloatView.announceInfo.url).startsWith(server.baseUrl()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        return nextContainerIntent();
    }

    @Test
    public void tapOnFloatBallOpensTheMenuPageTheServerGave() throws Exception {
        Intent menu = tapFloatBall();
        assertNotNull(menu);
        String url = menu.getStringExtra("bdp_operate_url");
        // Passing the URL as the message shows it in the failure report.
        assertTrue(url, url.startsWith(server.baseUrl()));
        assertEquals(url, loadedPage(menu));
    }

    /**
     * The order matters: the token and the real-name result follow whichever URL onPageStarted
     * last saw. After the menu URL both work, after another host neither does, and going back to
     * the menu URL restores them.
     */
    @Test
    public void onlyPagesOnThePlatformsSiteGetTheTokenOrSetTheRealNameState() throws Exception {
        Intent menu = tapFloatBall();
        String menuUrl = menu.getStringExtra("bdp_operate_url");
        BDContainerActivity container = Robolectric.buildActivity(BDContainerActivity.class, menu).setup().get();
        WebView page = (WebView) container.findViewById(ResourceIds.getViewId(container, "float_web_view"));
        WebViewClient client = shadowOf(page).getWebViewClient();
        FloatWebView2.JsBridge bridge = (FloatWebView2.JsBridge) shadowOf(page).getJavascriptInterface("BaiduMobileGameJsBridge");
        CachedLoginUser user = LoginSession.InstanceHolder.instance.getLoginUser();
        // Carries the logged-in uid and a real-name state of 7, so a state that is applied is
        // visible on the cached user.
        String verified = "{\"ResultCode\":\"0\",\"BaiduOauthID\":\"" + user.credentials.uid + "\",\"IsRealNameAuth\":\"7\"}";
        String other = "https://other.example/page.html";

        client.onPageStarted(page, menuUrl, null);
        assertNotNull(bridge.getAccessToken());
        assertEquals(BDGameSDK.getLoginAccessToken(), bridge.getAccessToken());
        // a link to a plain page loads in place, and that page gets neither
        assertTrue(client.shouldOverrideUrlLoading(page, other));
        client.onPageStarted(page, other, null);
        assertNull(bridge.getAccessToken());
        bridge.onRealNameAuthResult(verified);
        // Loading other.example must leave the real-name state unchanged.
        assertNotEquals(7, user.realNameAuth);
        client.onPageStarted(page, menuUrl, null);
        bridge.onRealNameAuthResult(verified);
        assertEquals(7, user.realNameAuth);

        // the full-screen page the menu opens (WebViewSetup's bridge) keeps to the platform's home site
        bridge.openFullWebView(menuUrl);
        // openFullWebView starts FullWebViewActivity, and the next started intent is used to build
        // it.
        Activity full = Robolectric.buildActivity(FullWebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Takes the web view as the first child of the content view.
        WebView fullPage = (WebView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        WebViewSetup.JsBridge fullBridge = (WebViewSetup.JsBridge) shadowOf(fullPage).getJavascriptInterface("BaiduMobileGameJsBridge");
        shadowOf(fullPage).getWebViewClient().onPageStarted(fullPage, WebUrls.HOME_URL, null);
        assertEquals(BDGameSDK.getLoginAccessToken(), fullBridge.getAccessToken());
        shadowOf(fullPage).getWebViewClient().onPageStarted(fullPage, other, null);
        assertNull(fullBridge.getAccessToken());
    }

    @Test
    public void getAnnouncementInfoShowsTheServersAnnouncement() throws Exception {
        BDGameSDK.getAnnouncementInfo(game);

        Intent announce = nextContainerIntent();
        assertNotNull(announce);
        // getIntExtra defaults to 0, so a missing sdk_view_id extra fails this check.
        assertEquals(309, announce.getIntExtra("sdk_view_id", 0));
        assertTrue(FloatView.announceInfo.url.startsWith(server.baseUrl()));
        assertEquals(FloatView.announceInfo.url, loadedPage(announce));
    }

    @Test
    public void reportUserDataReachesTheServer() throws Exception {
        String accountId = LoginSession.InstanceHolder.instance.getLoginUser().credentials.uid;
        BDGameSDK.reportUserData("{\"level\":12}");
        // Uses the same polling budget as the other waits, stopping once the server has stored
        // data for this uid. The exact JSON string must come back unchanged.
        for (int i = 0; i < 1000 && server.acts().userData(accountId) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("{\"level\":12}", server.acts().userData(accountId));
    }
}
