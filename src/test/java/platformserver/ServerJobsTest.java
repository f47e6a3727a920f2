/*
 * Runs BDGameSDK's server-backed features end to end under Robolectric, against a server started
 * from data that PlatformServer loads. Before each test, GameStage has already run init and logged
 * in the device guest. SDK callbacks are queued in answers as {code, message, data}, and
 * nextAnswer pumps the main looper until one arrives; nextStarted does the same for activity
 * starts. Tests set server state through server.acts(), or by editing the data object the server
 * was started with. Passport pages are built from the intent the SDK started and driven through
 * their JavaScript bridge, and toasts are read back as their output.
 */
package platformserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.BDPlatformService;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.widget.AppUpdateDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The jobs that rest on the platform server stand-in alone, from BDGameSDK: update offers, the
 * real-name state, online time for anti-addiction, phone binding by SMS code and the passport
 * pages. Each test starts after init and the device guest's login.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private JSONObject data;
    private PlatformServer server;
    private Application app;
    private Activity game;
    private Activity passportPage;
    /**
     * Answers are kept in arrival order and nextAnswer takes the oldest, so an answer a test does
     * not read stays queued for its next read.
     */
    private final List<Object[]> answers = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        data = PlatformServer.loadData();
        server = GameStage.start(data);
        app = RuntimeEnvironment.getApplication();
        game = GameStage.initAndLogInGuest();
    }

    @After
    public void tearDown() {
        BDGameSDK.destroy();
        GameStage.stop(server);
    }

    /**
     * Runs what is queued on the main looper, then sleeps 20 ms so work on other threads has time
     * to post back before the next round.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(20);
    }

    private <T> IResponse<T> recorder() {
        return new IResponse<T>() {
            @Override
            public void onResponse(int code, String desc, T data) {
                answers.add(new Object[]{code, desc, data});
            }
        };
    }

    private <T> ICallback<T> callback() {
        return new ICallback<T>() {
            @Override
            public void onCallback(int code, String desc, T data) {
                answers.add(new Object[]{code, desc, data});
            }
        };
    }

    /** Waits for the next answer: {code, message, data}. */
    private Object[] nextAnswer() throws InterruptedException {
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) { // up to 20 s
            idle();
        }
        // When nothing has arrived, the test fails here instead of getting null.
        assertFalse("no answer", answers.isEmpty());
        return answers.remove(0);
    }

    private Intent nextStarted(Class<?> activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // getNextStartedActivity consumes the intent, so starts of other activities seen while
            // waiting are dropped, not kept for a later call.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            idle();
        }
        // A null after 100 rounds (about 2 s of sleep) means no start of that activity was seen;
        // the tests assert this to show that a page was refused.
        return null;
    }

    @Test
    public void updateOfferReachesTheGameAndOpensTheDialog() throws Exception {
        assertTrue(BDGameSDK.queryGameUpdateInfo(game, this.<GameUpdateModel>callback()));
        Object[] offer = nextAnswer();
        assertEquals(0, offer[0]);
        GameUpdateModel model = (GameUpdateModel) offer[2];
        assertEquals("1", model.getUpdate());
        assertEquals("2.0", model.getVersionName());
        // The download URL is the running server's base URL plus the path of the APK in its data.
        assertEquals(server.baseUrl() + "/download/game-2.apk", model.getDownloadUrl());

        // Without a callback, the SDK shows its own AppUpdateDialog instead of answering, so the
        // loop waits up to 500 idle rounds for that dialog.
        assertTrue(BDGameSDK.queryGameUpdateInfo(game));
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog); i++) {
            idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Emptying the updates list in the same data object the server was started with makes the
        // next query answer update "0".
        data.put("updates", new JSONArray());
        BDGameSDK.queryGameUpdateInfo(game, this.<GameUpdateModel>callback());
        assertEquals("0", ((GameUpdateModel) nextAnswer()[2]).getUpdate());
    }

    @Test
    public void realNameStateReachesTheGameOnlyWhenLoggedIn() throws Exception {
        // The state is stored on the server for the current login uid; the answer must carry the
        // value 2 unchanged as its data.
        server.acts().setRealNameState(BDGameSDK.getLoginUid(), 2);
        assertTrue(BDGameSDK.queryLoginUserAuthenticateState(game, this.<Integer>recorder()));
        Object[] state = nextAnswer();
        assertEquals(0, state[0]);
        assertEquals(Integer.valueOf(2), state[2]);

        // Clearing the session's user makes the SDK see no login, and the query is then refused by
        // returning false.
        LoginSession.InstanceHolder.instance.loginUser = null;
        assertFalse(BDGameSDK.queryLoginUserAuthenticateState(game, this.<Integer>recorder()));
    }

    /** The heartbeat reports online time; past the limit the server's total reaches the anti-addiction listener. */
    @Test
    public void onlineTimePastTheLimitReachesTheAntiAddictionListener() throws Exception {
        BDGameSDK.setAntiAddictionListener(this.<Long>recorder());
        server.acts().setOnlineTime(BDGameSDK.getLoginUid(), 5400);
        // The heartbeat is started by hand: the service is built and given an ACTION_TICK start
        // command with no flags and start id 1. The listener gets the server's total of 5400 as a
        // Long.
        Intent tick = new Intent(BDPlatformService.ACTION_TICK).setClass(app, BDPlatformService.class);
        Robolectric.buildService(BDPlatformService.class, tick).create().startCommand(0, 1);
        Object[] time = nextAnswer();
        assertEquals(0, time[0]);
        assertEquals(Long.valueOf(5400), time[2]);
    }

    /** hasBindPhoneNum follows the server: a wrong SMS code binds nothing, the code sent to the phone binds it. */
    @Test
    public void phoneIsBoundOnlyWithTheCodeSentToIt() throws Exception {
        String phone = "13800138000";
        assertFalse(BDGameSDK.hasBindPhoneNum(game));
        assertTrue(AccountApi.startSmsBinding(game, phone, this.<Void>callback()));
        assertEquals(0, nextAnswer()[0]);
        String code = server.acts().smsCode(phone);
        assertNotNull(code);

        // The wrong code is sure to differ from the one sent: if the code sent is 000000, 111111
        // is used, otherwise 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertTrue(AccountApi.startAccountUpdate(game, phone, wrong, this.<Void>callback()));
        // A wrong code is answered with PlatformActs.CODE_WRONG and binds nothing, so
        // hasBindPhoneNum stays false.
        assertEquals(PlatformActs.CODE_WRONG, nextAnswer()[0]);
        assertFalse(BDGameSDK.hasBindPhoneNum(game));

        assertTrue(AccountApi.startAccountUpdate(game, phone, code, this.<Void>callback()));
        assertEquals(0, nextAnswer()[0]);
        assertTrue(BDGameSDK.hasBindPhoneNum(game));
    }

    /** The sign-in stand-in's page bridge, called as its page's buttons call it. */
    private static SapiWebView.PageBridge bridge(SapiWebView view) {
        // The bridge is the object registered on the web view under the JavaScript name "sapi".
        // Tests call its methods directly, in place of the page's buttons.
        return (SapiWebView.PageBridge) shadowOf(view).getJavascriptInterface("sapi");
    }

    /** Builds the passport page the SDK started for the action and waits for its form; returns its web view. */
    private SapiWebView openPassportPage(int action, String call) throws InterruptedException {
        Intent intent = nextStarted(SapiWebActivityNew.class);
        // The ACTION extra picks the page: the tests expect 0 for modifyPassword, 1 for
        // bindPhoneNum and 2 for changeBindPhoneNum.
        assertEquals(action, intent.getIntExtra(SapiWebActivityNew.ACTION, -1));
        passportPage = Robolectric.buildActivity(SapiWebActivityNew.class, intent).setup().get();
        ViewGroup frame = passportPage.findViewById(
                ResourceUtil.getResourceId(passportPage, "bdp_paycenter_content_frame", "id"));
        // Advances the looper clock 50 ms at a time, for up to 100 rounds, until the content frame
        // holds a SapiWebView that has loaded its HTML.
        for (int i = 0; i < 100 && (frame.getChildCount() == 0
                || shadowOf((SapiWebView) frame.getChildAt(0)).getLastLoadDataWithBaseURL() == null); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        SapiWebView page = (SapiWebView) frame.getChildAt(0);
        // The loaded HTML must call sapi.<call>(, which shows that the page served the form for
        // this action.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("sapi." + call + "("));
        return page;
    }

    /** Asks the bind page for a code for the phone; returns the code the "SMS" (a toast) shows. */
    private static String sendCode(SapiWebView page, String phone) throws InterruptedException {
        bridge(page).sendCode(phone);
        idle();
        // The code is the first run of six digits in the latest toast's text; the assertion fails
        // when the toast holds none.
        Matcher m = Pattern.compile("(\\d{6})").matcher(ShadowToast.getTextOfLatestToast());
        assertTrue(m.find());
        return m.group(1);
    }

    private void untilPassportPageCloses() throws InterruptedException {
        // Waits up to 500 idle rounds for the page to finish itself, which tests take as the sign
        // that the change was accepted.
        for (int i = 0; i < 500 && !passportPage.isFinishing(); i++) {
            idle();
        }
        assertTrue(passportPage.isFinishing());
    }

    /** modifyPassword: a wrong old password is refused; the right one sets the new one and the SDK logs out. */
    @Test
    public void modifyPasswordChangesThePasswordThenLogsOut() throws Exception {
        BDGameSDK.modifyPassword(game);
        assertNull(nextStarted(SapiWebActivityNew.class)); // a guest gets no page

        SapiWebView form = new SapiWebView(game);
        // Signs the passport in as player-pwd with old-pass through a fresh page's bridge, then
        // hands that session to the platform.
        bridge(form).login("player-pwd", "old-pass");
        logInPassport();
        BDGameSDK.modifyPassword(game);
        SapiWebView page = openPassportPage(0, "modifyPwd");
        bridge(page).modifyPwd("wrong-pass", "new-pass");
        idle();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(BDGameSDK.isLogined());

        // With the right old password, the page closes and the SDK ends the game login.
        bridge(page).modifyPwd("old-pass", "new-pass");
        untilPassportPageCloses();
        assertFalse(BDGameSDK.isLogined());
        // The old password no longer gives a passport session, and getSession is null; the new one
        // gives a session again.
        bridge(form).login("player-pwd", "old-pass");
        assertNull(SapiAccountManager.getInstance().getSession());
        bridge(form).login("player-pwd", "new-pass");
        assertEquals("player-pwd", SapiAccountManager.getInstance().getSession().username);
    }

    /** bindPhoneNum: a wrong SMS code is refused; the code sent to the phone binds it, and hasBindPhoneNum says so, also after a re-login. */
    @Test
    public void bindPhoneNumBindsThePhoneTheCodeWasSentTo() throws Exception {
        bridge(new SapiWebView(game)).login("player-bind", "pass");
        logInPassport();
        BDGameSDK.bindPhoneNum(game);
        SapiWebView page = openPassportPage(1, "bindMobile");
        String phone = "13800138016";
        String code = sendCode(page, phone);
        // Uses the same choice of a code sure to differ from the one sent as
        // phoneIsBoundOnlyWithTheCodeSentToIt.
        bridge(page).bindMobile(phone, code.equals("000000") ? "111111" : "000000");
        idle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(BDGameSDK.hasBindPhoneNum(game));

        bridge(page).bindMobile(phone, code);
        untilPassportPageCloses();
        assertTrue(BDGameSDK.hasBindPhoneNum(game));
        // The passport session itself now holds the phone, not just the platform.
        assertEquals(phone, SapiAccountManager.getInstance().getSession().phone);
        // the next login still has it: the platform reads the phone the passport holds
        logInPassport();
        assertTrue(BDGameSDK.hasBindPhoneNum(game));
    }

    /** Logs in the stored passport account (as the passport SDK's login hands it over); returns its uid. */
    private String logInPassport() throws InterruptedException {
        // Needs a passport session: if there is none, passport is null and the next line throws a
        // NullPointerException.
        SapiAccount passport = SapiAccountManager.getInstance().getSession();
        // The platform's account check gets the passport's username, bduss and uid, the same three
        // values the passport SDK's login hands over.
        AccountApi.startCheckAccount(game, passport.username, passport.bduss, passport.uid, callback());
        assertEquals(0, nextAnswer()[0]);
        return BDGameSDK.getLoginUid();
    }

    /** queryAntiAddiction answers the online time the server reported at the account's login. */
    @Test
    public void onlineTimeFromTheLoginReachesQueryAntiAddiction() throws Exception {
        SapiAccountManager.getInstance().phoneLogin("13900000002", "sms");
        // The first logInPassport supplies the uid that 1800 is stored for. The second one logs in
        // again, so the login reports that total, which queryAntiAddiction then answers.
        server.acts().setOnlineTime(logInPassport(), 1800);
        logInPassport();
        assertTrue(BDGameSDK.queryAntiAddiction(game, this.<Long>recorder()));
        Object[] time = nextAnswer();
        assertEquals(0, time[0]);
        assertEquals(Long.valueOf(1800), time[2]);
    }

    /** changeBindPhoneNum opens the passport's rebind page only once the account has a phone; it binds another number. */
    @Test
    public void changeBindPhoneNumPutsAnotherNumberInPlace() throws Exception {
        SapiAccountManager.getInstance().phoneLogin("13900000003", "sms");
        logInPassport();
        BDGameSDK.changeBindPhoneNum(game);
        // With no phone bound to the account yet, no rebind page is started.
        assertNull(nextStarted(SapiWebActivityNew.class));

        String phone = "13800138003";
        assertTrue(AccountApi.startSmsBinding(game, phone, this.<Void>callback()));
        assertEquals(0, nextAnswer()[0]);
        // Binds the first number with the code the server recorded for it, so the account has a
        // phone before the rebind.
        assertTrue(AccountApi.startAccountUpdate(game, phone, server.acts().smsCode(phone), this.<Void>callback()));
        assertEquals(0, nextAnswer()[0]);

        BDGameSDK.changeBindPhoneNum(game);
        SapiWebView page = openPassportPage(2, "bindMobile");
        String other = "13800138004";
        // sendCode runs first, as an argument, so the code is fetched for the new number before
        // bindMobile gets it.
        bridge(page).bindMobile(other, sendCode(page, other));
        untilPassportPageCloses();
        assertEquals(other, SapiAccountManager.getInstance().getSession().phone);
    }

    /** getMobAdPlaceId reads the place id the APK's channel data holds under the type's name; no ad SDK, no ads. */
    @Test
    public void adPlaceIdComesFromTheApkChannelData() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        // Writes a minimal APK: one empty manifest entry, with the JSON channel data as the zip
        // comment. BANNER maps to 2058622; INTERSTITIAL has no key, so it reads null.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.closeEntry();
            out.setComment("{\"channel\":\"60001\",\"BANNER\":\"2058622\"}");
        }
        // Both the application's and the game activity's ApplicationInfo point at the temp file,
        // so either one leads to it.
        app.getApplicationInfo().sourceDir = apk.getPath();
        game.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("2058622", BDGameSDK.getMobAdPlaceId(BDGameSDK.AdPlaceIdType.BANNER));
        assertNull(BDGameSDK.getMobAdPlaceId(BDGameSDK.AdPlaceIdType.INTERSTITIAL));
        assertFalse(BDGameSDK.isSupportMobAd());
    }

    /**
     * loginLocal in WEAK_LINE mode: the relay and the login page run as the system would run them
     * (the starter paused, a finished page's result handed back), the real-name page is closed,
     * and the game hears 0.
     */
    @Test
    public void localLoginInWeakLineModeAnswersTheGame() throws Exception {
        // lastAuthLaunchTime is private static, so it is set through reflection with a null
        // target. It and LoginActivity's alive flag are set before loginLocal starts.
        Field last = GameUpdateManager.class.getDeclaredField("lastAuthLaunchTime");
        last.setAccessible(true);
        last.setLong(null, -10000L);
        LoginActivity.ressetAliveFlag();
        BDGameSDK.getSetting().setMode(BDGameSDKSetting.SDKMode.WEAK_LINE);
        BDGameSDK.loginLocal(this.<Void>recorder());

        // stack plays the task's back stack: every newly started activity is built with setup and
        // pushed, after pausing the one below it. forResult keeps the intents that were started
        // for a result.
        List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
        List<Intent> forResult = new ArrayList<Intent>();
        // Each round advances the looper clock 20 ms and sleeps 10 ms, for up to 500 rounds, and
        // ends as soon as the game's callback answers.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // Starts for a result are drained from every live activity each round, so a finished
            // page can later be matched to the start that asked for its result.
            for (ActivityController<? extends Activity> c : stack) {
                ShadowActivity.IntentForResult r;
                while ((r = shadowOf(c.get()).getNextStartedActivityForResult()) != null) {
                    forResult.add(r.intent);
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).pause();
                }
                stack.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup());
            }
            if (stack.isEmpty()) {
                continue;
            }
            Activity top = stack.get(stack.size() - 1).get();
            // A visible imgClose button on the top page is clicked; this is how the real-name page
            // gets closed.
            View close = top.findViewById(ResourceUtil.getResourceId(top, "imgClose", "id"));
            if (close != null && close.isShown()) {
                close.performClick();
            }
            if (top.isFinishing()) {
                // A finished top page is popped and taken through pause, stop and destroy. If its
                // intent was started for a result, its result code and intent go to the new top,
                // which is then resumed.
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) {
                    // remove is true only when the intent was recorded, and it drops that entry,
                    // so each start for a result is answered once.
                    if (forResult.remove(top.getIntent())) {
                        shadowOf(stack.get(stack.size() - 1).get()).receiveResult(top.getIntent(),
                                shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    }
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
        assertFalse("no answer", answers.isEmpty());
        assertEquals(0, answers.get(0)[0]);
        assertTrue(BDGameSDK.isLogined());
    }
}
