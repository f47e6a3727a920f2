/*
 * Runs the game-facing login flows end to end under Robolectric against the GameStage server:
 * guest login, and SMS account login followed by auto-login with the stored token. setUp
 * initialises the SDK on a plain host Activity and waits for the init answer; every SDK callback
 * is stored as "name code" in answers, which the tests read by index. Robolectric only records
 * started activities, so drive() builds each one, keeps parallel stacks of live activities,
 * controllers, result parents and start intents, and hands results back when they finish. Static
 * state outlives each test, so setUp, tearDown and login() reset it or step past it.
 */
package com.baidu.platformsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.sapi2.SapiAccountManager;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platformserver.GameStage;
import platformserver.PlatformServer;

/**
 * 从 BDGameSDK.login 起的登录流程（游客、经登录 SDK 的帐号登录、以凭证自动登录），对着平台服务器替身运行；
 * 启动的界面由 drive() 逐个建起，界面结束时把结果交回启动它的界面。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /** 上一次 BDGameSDK.login 时的 elapsedRealtime */
    private static long lastLaunch;
    private PlatformServer server;
    private Application app;
    private Activity game;
    /**
     * live, controllers, parents and requests are parallel lists with the same indexes; index 0 is
     * the game, whose parent and request are null.
     */
    private final List<Activity> live = new ArrayList<Activity>();
    private final List<ActivityController<? extends Activity>> controllers =
            new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Intents started for a result, held until they are matched with the activity drive() builds
     * for them.
     */
    private final List<Intent> forResults = new ArrayList<Intent>();
    /**
     * Activities already paused because another one started on top, so none is paused twice.
     */
    private final Set<Activity> paused = new HashSet<Activity>();
    private final List<Activity> parents = new ArrayList<Activity>();
    private final List<Intent> requests = new ArrayList<Intent>();
    /**
     * Every SDK callback as "name code", in arrival order.
     */
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // 登录后的实名认证是另一项工作（H5 页面），这里由服务器关闭
        JSONObject data = PlatformServer.loadData();
        data.getJSONObject("init").getJSONObject("SdkConfig").getJSONObject("sdk_RealNameAuth").put("Open", "0");
        server = GameStage.start(data);
        app = RuntimeEnvironment.getApplication();
        // 静态状态跨测试保留：清掉上一个登录用户，init 重新握手
        LoginSession.InstanceHolder.instance.clearLoginUser();
        BDGameSDK.initApplication(app);
        // A plain Activity hosts the SDK as the game; setup() takes it through create, start and
        // resume.
        ActivityController<Activity> gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
        BDGameSDKSetting setting = GameStage.setting();
        setting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        BDGameSDK.init(game, setting, recorder("init"));
        // waitUntil(1) polls up to 1000 rounds of 20 ms for the init answer.
        waitUntil(1);
        assertEquals("init 0", answers.get(0));
        // Seeds the stacks with the game at index 0, so drive() always has a top to pause, and its
        // finish loop never reaches the game.
        live.add(game);
        controllers.add(gameController);
        parents.add(null);
        requests.add(null);
    }

    @After
    public void tearDown() {
        LoginSession.InstanceHolder.instance.clearLoginUser();
        // Logs the account SDK out too, so its session doesn't carry into the next test.
        SapiAccountManager.getInstance().logout();
        GameStage.stop(server);
    }

    private IResponse<Void> recorder(final String name) {
        return new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                answers.add(name + " " + resultCode);
            }
        };
    }

    /**
     * 建起刚启动的界面（Robolectric 的启动记录是全应用共用的：启动者取最上层存活界面，并把它暂停），
     * 把结束界面的结果交回启动者并结束它；返回类名为 name 且显示登录页的存活界面
     * （name 为 null 时等到游戏收到第 wanted 个回答）。每轮让时钟走 50 ms，延时的步骤（自动登录前的 3 秒）照常运行。
     */
    private Activity drive(String name, int wanted) throws InterruptedException {
        // Each of up to 600 rounds advances the main looper clock by 50 ms, about 30 s of
        // simulated time, then handles started and finished activities.
        for (int round = 0; round < 600; round++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            Intent started;
            // Start records are shared across the app, so every started intent is taken here,
            // whichever activity started it.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                ShadowActivity.IntentForResult forResult;
                // For-result starts are drained from the game's shadow; a negative request code is
                // a plain start and is not recorded.
                while ((forResult = shadowOf(game).getNextStartedActivityForResult()) != null) {
                    if (forResult.requestCode >= 0) {
                        forResults.add(forResult.intent);
                    }
                }
                // An intent with no component can't be built into an activity and is skipped.
                if (started.getComponent() == null) {
                    continue;
                }
                int top = live.size() - 1;
                boolean wantsResult = false;
                // filterEquals ignores extras; the first match is removed, so each for-result
                // start pairs with exactly one launched activity.
                for (int i = 0; i < forResults.size() && !wantsResult; i++) {
                    wantsResult = forResults.get(i).filterEquals(started);
                    if (wantsResult) {
                        forResults.remove(i);
                    }
                }
                // The current top is paused the first time something starts over it; the set keeps
                // a later start from pausing it again.
                if (paused.add(live.get(top))) {
                    controllers.get(top).pause();
                }
                try {
                    Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, started).setup();
                    controllers.add(c);
                    live.add(c.get());
                    // Only a for-result launch records its launcher as parent, so only such
                    // launches deliver a result back.
                    parents.add(wantsResult ? live.get(top) : null);
                    requests.add(started);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            // Walks from the top down to index 1, so removals don't shift unvisited indexes and
            // the game is never torn down.
            for (int i = live.size() - 1; i > 0; i--) {
                Activity a = live.get(i);
                if (a.isFinishing()) {
                    Activity parent = parents.get(i);
                    if (parent != null) {
                        // Hands the finished activity's result code and intent to the launcher,
                        // together with the intent that started it, as onActivityResult would
                        // receive them.
                        shadowOf(parent).receiveResult(requests.get(i), shadowOf(a).getResultCode(),
                                shadowOf(a).getResultIntent());
                    }
                    // A still-resumed activity is paused first so its controller goes pause, stop,
                    // destroy in order; one already paused just leaves the set.
                    if (!paused.remove(a)) {
                        controllers.get(i).pause();
                    }
                    controllers.get(i).stop().destroy();
                    live.remove(i);
                    controllers.remove(i);
                    parents.remove(i);
                    requests.remove(i);
                }
            }
            // With a name, returns the first live, unfinished activity of that class that shows
            // the login page; without one, returns once answers holds wanted entries. After 600
            // rounds it returns null.
            if (name != null) {
                for (Activity a : live) {
                    if (a.getClass().getName().equals(name) && !a.isFinishing() && findLoginPage(a) != null) {
                        return a;
                    }
                }
            } else if (answers.size() >= wanted) {
                return null;
            }
        }
        return null;
    }

    private View findLoginPage(Activity a) {
        // The guest-login view's presence marks the login page as shown; tapping it performs the
        // guest login.
        return a.findViewById(ResourceUtil.getResourceId(a, "sapi_third_guest", "id"));
    }

    private void waitUntil(int size) throws InterruptedException {
        for (int i = 0; i < 1000 && answers.size() < size; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first walk of the view tree that collects every view of the given type, the root
     * included, in layout order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
        return into;
    }

    /**
     * BDGameSDK.login。GameUpdateManager 丢弃距上次启动 1 秒内的启动，那个时间戳是静态的、跨测试保留，
     * 而 Robolectric 的时钟每个测试从头走：先把时钟拨过上次启动的时刻。
     */
    private void login(String name) {
        // Moves the clock to at least 60 s past the last launch: with lastLaunch 5000 and the
        // clock at 0 it sleeps 65000 ms; with the clock already ahead it still sleeps 60000 ms,
        // far beyond the 1-second window.
        SystemClock.sleep(Math.max(lastLaunch - SystemClock.elapsedRealtime(), 0) + 60_000L);
        lastLaunch = SystemClock.elapsedRealtime();
        BDGameSDK.login(recorder(name));
    }

    private Activity openLoginPage() throws InterruptedException {
        login("login");
        // wanted is ignored when a name is given.
        Activity login = drive("com.baidu.platformsdk.LoginActivity", 0);
        assertNotNull("no login page", login);
        return login;
    }

    @Test
    public void guestLoginReachesTheGameThenLogoutEndsIt() throws Exception {
        Activity login = openLoginPage();
        // Tapping the guest view logs in; drive(null, 2) waits for the second answer, the login
        // callback after init.
        findLoginPage(login).performClick();
        drive(null, 2);

        assertEquals("login 0", answers.get(1));
        assertTrue(BDGameSDK.isLogined());
        assertNotNull(BDGameSDK.getLoginUid());
        assertTrue(LoginSession.InstanceHolder.instance.getLoginUser().guest);

        BDGameSDK.logout();
        assertFalse(BDGameSDK.isLogined());
    }

    /** 帐号登录：在登录页内嵌的短信登录里输入手机号与收到的验证码，经登录 SDK 替身得到帐号后由服务器校验 */
    @Test
    public void smsAccountLoginThenAutoLoginWithTheStoredToken() throws Exception {
        Activity login = openLoginPage();
        View root = login.getWindow().getDecorView();
        EditText phone = login.findViewById(ResourceUtil.getResourceId(login, "phone", "id"));
        EditText code = login.findViewById(ResourceUtil.getResourceId(login, "check_code", "id"));
        // Collected once; the same Button objects are searched by their visible text for each tap
        // below.
        List<Button> buttons = find(root, Button.class, new ArrayList<Button>());

        phone.setText("1380000123");                       // 10 位：替身拒绝
        buttonWithText(buttons, "获取验证码").performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        phone.setText("13800001234");
        buttonWithText(buttons, "获取验证码").performClick();
        // The code arrives in a toast; the first run of six digits in it is taken as the code.
        Matcher m = Pattern.compile("(\\d{6})").matcher(ShadowToast.getTextOfLatestToast());
        assertTrue(m.find());
        // Picks whichever of two fixed values differs from the real code, so this attempt always
        // fails.
        code.setText("000000".equals(m.group(1)) ? "111111" : "000000");
        buttonWithText(buttons, "登录").performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A rejected code leaves the session logged out.
        assertFalse(LoginSession.InstanceHolder.instance.isLoggedIn());

        code.setText(m.group(1));
        buttonWithText(buttons, "登录").performClick();
        drive(null, 2);

        assertEquals("login 0", answers.get(1));
        String uid = BDGameSDK.getLoginUid();
        assertNotNull(uid);
        assertFalse(LoginSession.InstanceHolder.instance.getLoginUser().guest);
        // The session's bduss equals the one the account SDK holds, which shows the login went
        // through that SDK.
        assertEquals(SapiAccountManager.getInstance().getSession().bduss,
                LoginSession.InstanceHolder.instance.getLoginUser().baiduBduss);

        // 重新启动游戏：内存中的登录态没有了，保存的凭证自动登录
        LoginSession.InstanceHolder.instance.clearLoginUser();
        // The "auto" callback is the third answer; the same uid shows the stored token logged the
        // same account back in.
        login("auto");
        drive(null, 3);
        assertEquals("auto 0", answers.get(2));
        assertEquals(uid, BDGameSDK.getLoginUid());
    }

    /**
     * Matches the exact text and throws an AssertionError naming the label when no button carries
     * it.
     */
    private static Button buttonWithText(List<Button> buttons, String text) {
        for (Button b : buttons) {
            if (text.contentEquals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
