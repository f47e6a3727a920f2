/*
 * Runs the SDK's screens on a hand-built activity stack over Robolectric. The constructor starts
 * the server through GameStage, inits BDGameSDK on a plain game Activity that forms the stack's
 * bottom, and requires init to answer 0. logInGuest and logInAccount put a user into LoginSession
 * through the SDK's own requests, and pay records every game answer in codes and orders. runUntil
 * calls step again and again, which either pops a finished screen and hands its result down or
 * opens the screen the top one just started, then advances the main looper's clock. stop must run
 * before another stage is built, as restart does, because LoginSession's instance and BDGameSDK
 * are shared across tests.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.AccessTokenLoginTask;
import com.baidu.platformsdk.login2.AutoLoginValidator;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platformserver.GameStage;
import platformserver.PlatformServer;

/**
 * 支付测试的舞台：平台服务替身、游戏界面（init 过的 BDGameSDK）、经 SDK 自己的登录请求登录的用户，
 * 以及按 Android 的方式运行 SDK 界面的栈：A 启动 B 时 A 暂停、B 运行到 resume；B 结束时结果交回 A、A 恢复。
 * 启动的不是本应用的界面（其他应用）时不打开，记在 outside 里由测试处理。
 */
public final class PayStage {
    public final PlatformServer server;
    public final Application app;
    public final Activity game;
    /** 游戏收到的支付回答：结果码与订单 */
    public final List<Integer> codes = new ArrayList<Integer>();
    public final List<PayOrderInfo> orders = new ArrayList<PayOrderInfo>();
    /** 启动的其他应用的界面；打开过的本应用界面 */
    public final List<Intent> outside = new ArrayList<Intent>();
    /**
     * Filled only by open for screens of this app, in the order they were started, including
     * screens that have since finished.
     */
    public final List<Class<?>> opened = new ArrayList<Class<?>>();
    /**
     * Index 0 is the game and the last entry is the top; only step and open change this list.
     */
    private final List<Screen> screens = new ArrayList<Screen>();

    /**
     * requestCode -1 means no result is delivered when the screen finishes; paused records whether
     * pause was already called, so it is never called twice.
     */
    static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Intent intent;
        int requestCode;
        boolean paused;
    }

    /**
     * Polled on the test thread between runs of the looper.
     */
    public interface Check {
        boolean done();
    }

    public PayStage(Application app) throws Exception {
        this(app, PlatformServer.loadData());
    }

    /** 平台服务替身按 data（data.json 的格式）回答 */
    public PayStage(Application app, JSONObject data) throws Exception {
        this.app = app;
        server = GameStage.start(data);
        // 上一个测试的登录用户不属于这台服务器
        LoginSession.InstanceHolder.instance.loginUser = null;
        BDGameSDK.initApplication(app);
        // setup drives the Activity through resume, so the game is the resumed bottom screen.
        ActivityController<Activity> gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
        Screen bottom = new Screen();
        bottom.controller = gameController;
        bottom.activity = game;
        // -1 keeps the bottom from ever handing back a result; step never pops it anyway, because
        // it keeps at least one screen.
        bottom.requestCode = -1;
        screens.add(bottom);
        BDGameSDKSetting setting = GameStage.setting();
        // Portrait, so payFromBalance reaches the portrait balance page.
        setting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        final List<Integer> init = new ArrayList<Integer>();
        BDGameSDK.init(game, setting, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                init.add(resultCode);
            }
        });
        // Only the looper is run here, with no stack steps; if init has not answered within the
        // wait, init.get(0) below throws.
        waitUntil(new Check() {
            public boolean done() {
                return !init.isEmpty();
            }
        });
        assertEquals("init", Integer.valueOf(0), init.get(0));
        // 之前的测试留下的启动记录不属于本次
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            // drained
        }
    }

    /** 停下本舞台，在按 data 回答的服务替身上重新开始 */
    public PayStage restart(JSONObject data) throws Exception {
        stop();
        return new PayStage(app, data);
    }

    public void stop() {
        // Cleared so the next stage does not start with a user from this server.
        LoginSession.InstanceHolder.instance.loginUser = null;
        BDGameSDK.destroy();
        GameStage.stop(server);
    }

    /** 本设备的游客，由服务替身登录 (act 46/62) */
    public CachedLoginUser logInGuest() throws InterruptedException {
        // send asserts code 0, so a failed login fails the test here.
        CachedLoginUser guest = (CachedLoginUser) send(AutoLoginValidator.create(app));
        LoginSession.InstanceHolder.instance.loginUser = guest;
        // 已通过实名认证的成年人：支付前的实名检查放行
        server.acts().setRealNameState(guest.credentials.uid, 1);
        return guest;
    }

    /** 游客再以通行证（短信登录）登录：服务替身认识的非游客用户 */
    public CachedLoginUser logInAccount() throws InterruptedException {
        CachedLoginUser guest = logInGuest();
        // The passport session from phoneLogin supplies the username, bduss and uid for the
        // access-token login, which also carries the guest's accessToken.
        SapiAccountManager.getInstance().phoneLogin("13800000011", "sms");
        SapiAccount passport = SapiAccountManager.getInstance().getSession();
        CachedLoginUser user = (CachedLoginUser) send(AccessTokenLoginTask.create(app, guest.accessToken,
                passport.username, passport.bduss, passport.uid));
        LoginSession.InstanceHolder.instance.loginUser = user;
        // The account user has its own uid, so it is marked as a verified adult again.
        server.acts().setRealNameState(user.credentials.uid, 1);
        return user;
    }

    /** 发一个请求，等它的回答（须为 0）：回答的数据 */
    public Object send(ProtocolRequest<?> request) throws InterruptedException {
        // An array is used because the anonymous callback can only write to final locals;
        // answer[0] stays null until the callback runs.
        final Object[] answer = new Object[2];
        RequestExecutor.create().execute((ProtocolRequest) request, new ICallback<Object>() {
            @Override
            public void onCallback(int code, String msg, Object data) {
                answer[0] = code;
                answer[1] = data;
            }
        });
        waitUntil(new Check() {
            public boolean done() {
                return answer[0] != null;
            }
        });
        // Fails with the request's class name if the code is not 0, including when no answer came
        // within the wait and answer[0] is still null.
        assertEquals(request.getClass().getSimpleName(), 0, answer[0]);
        return answer[1];
    }

    /** 一张本用户的订单 */
    public PayOrderInfo order(String serial, String product, long cents) {
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial(serial);
        order.setProductName(product);
        order.setTotalPriceCent(cents);
        order.setRatio(10);
        // The cpUid is read from the session's user, so tests log in before building an order.
        order.setCpUid(LoginSession.InstanceHolder.instance.getLoginUser().guestId);
        return order;
    }

    /** BDGameSDK.pay；游戏的回答记入 codes/orders */
    public boolean pay(PayOrderInfo order) throws Exception {
        return pay(order, game);
    }

    /** activity 为 null 时用不带 Activity 的 BDGameSDK.pay */
    public boolean pay(PayOrderInfo order, Activity activity) throws Exception {
        // 距上次支付不足 1 秒的调用被当作重复点击丢弃；上次的时刻可能来自前一个测试的时钟
        Field last = GameUpdateManager.class.getDeclaredField("lastPayLaunchTime");
        last.setAccessible(true);
        // For example, with last = 5000 and now = 6000, wait is 1000 and the clock moves 2000;
        // with last = 50000 from an earlier clock and now = 1000, it moves 51000. Either way the
        // clock ends at least 2000 ms past the last launch.
        long wait = (Long) last.get(null) + 2000L - SystemClock.elapsedRealtime();
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(2000L, wait)));
        IResponse<PayOrderInfo> answer = new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                codes.add(resultCode);
                orders.add(extraData);
            }
        };
        // Both overloads get the same recording callback, so the answers land in codes and orders
        // either way.
        return activity == null ? BDGameSDK.pay(order, null, answer) : BDGameSDK.pay(activity, order, null, answer);
    }

    public int id(String name) {
        return ResourceUtil.getResourceId(app, name, "id");
    }

    /** pay 一张订单，运行到收银台显示出支付按钮 */
    public CashierDeskActivity openCashier(String serial, long cents) throws Exception {
        return openCashier(order(serial, "60元宝", cents), game);
    }

    /** pay（from 为 null 时不带 Activity），运行到收银台显示出支付按钮 */
    public CashierDeskActivity openCashier(PayOrderInfo order, Activity from) throws Exception {
        assertTrue(pay(order, from));
        // The cashier must reach the top of the stack first; the pay button shows up only after
        // its page has loaded.
        final CashierDeskActivity cashier = runTo(CashierDeskActivity.class);
        assertTrue("no pay button", runUntil(new Check() {
            public boolean done() {
                return cashier.findViewById(id("bdp_btn_pay")) != null;
            }
        }));
        return cashier;
    }

    /** 收银台页（CashierDeskActivity 的支付流程里）；未打开时为 null */
    public static CashierPage cashierPage(CashierDeskActivity cashier) {
        try {
            // Walks payController, then its payRequest field, and casts the value to CashierPage;
            // if either field is missing, the AssertionError makes the calling test fail.
            Field flow = CashierDeskActivity.class.getDeclaredField("payController");
            flow.setAccessible(true);
            Field page = flow.getType().getDeclaredField("payRequest");
            page.setAccessible(true);
            return (CashierPage) page.get(flow.get(cashier));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public Activity top() {
        // The last screen on the stack, which may already be finishing until step pops it.
        return screens.get(screens.size() - 1).activity;
    }

    /** 运行界面直到 check 成立（至多 10 秒）；返回 check 是否成立 */
    public boolean runUntil(Check check) throws InterruptedException {
        // Each of the 500 rounds sleeps 20 ms of real time and moves the looper 100 ms: about 10 s
        // of wall time and 50 s of looper time.
        for (int i = 0; i < 500; i++) {
            // step returns true whenever it changed the stack, so this loop runs until no finished
            // screen or new start is left.
            while (step()) {
                // 界面都处理完
            }
            if (check.done()) {
                return true;
            }
            Thread.sleep(20);
            // 界面的定时工作（如支付结果的轮询）按时钟运行
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    /** 运行到名为 type 的界面在栈顶 */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runTo(final Class<T> type) throws InterruptedException {
        assertTrue(type.getSimpleName() + " did not open; the game heard " + codes + ", top is " + top(),
                runUntil(new Check() {
                    public boolean done() {
                        // A finishing screen is excluded, because step is about to pop it.
                        return type.isInstance(top()) && !top().isFinishing();
                    }
                }));
        return (T) top();
    }

    /** 运行到游戏收到回答 */
    public int runToAnswer() throws InterruptedException {
        assertTrue("the game heard no answer; top is " + top(), runUntil(new Check() {
            public boolean done() {
                return !codes.isEmpty();
            }
        }));
        // Returns the last code, so a later pay on the same stage gets its own answer.
        return codes.get(codes.size() - 1);
    }

    /** 一步：栈顶结束了就把结果交回下层；否则栈顶启动了界面就打开它。 */
    private boolean step() {
        // Idling first lets posted work such as a finish or a start happen before the stack is
        // inspected.
        ShadowLooper.idleMainLooper();
        Screen top = screens.get(screens.size() - 1);
        // The bottom screen is never popped, even if the game itself finishes.
        if (screens.size() > 1 && top.activity.isFinishing()) {
            screens.remove(screens.size() - 1);
            // A screen that started another was already paused by open, so pause is only called
            // when it was still resumed.
            if (!top.paused) {
                top.controller.pause();
            }
            top.controller.stop().destroy();
            Screen below = screens.get(screens.size() - 1);
            // Only screens started for a result (requestCode ≥ 0) hand their result code and
            // intent to the screen below.
            if (top.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(top.activity);
                shadowOf(below.activity).receiveResult(top.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            // The screen below is resumed only if it is not finishing itself; if it is, the next
            // step pops it too.
            if (!below.activity.isFinishing()) {
                below.controller.resume();
                below.paused = false;
            }
            return true;
        }
        // 启动记录是全应用的：由栈顶（已结束的界面先移走）启动
        ShadowActivity.IntentForResult next = shadowOf(top.activity).getNextStartedActivityForResult();
        // The record is taken from the top screen, after any finished screen has been popped, so a
        // new launch is credited to the live screen.
        if (next != null) {
            open(top, next);
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void open(Screen from, ShadowActivity.IntentForResult next) {
        Class<? extends Activity> type = null;
        // Only an intent naming a class in this app's own package becomes a screen; one with no
        // component, or a class that cannot be loaded, goes to outside.
        if (next.intent.getComponent() != null
                && app.getPackageName().equals(next.intent.getComponent().getPackageName())) {
            try {
                type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        if (type == null) {
            outside.add(next.intent);
            return;
        }
        // The launching screen is paused once, before the new one resumes, as Android orders it.
        if (!from.paused) {
            from.controller.pause();
            from.paused = true;
        }
        opened.add(type);
        Screen screen = new Screen();
        screen.intent = next.intent;
        screen.requestCode = next.requestCode;
        // setup takes the new screen through resume with the launching intent.
        screen.controller = Robolectric.buildActivity(type, next.intent).setup();
        screen.activity = screen.controller.get();
        screens.add(screen);
    }

    /** 为结果启动的其他应用（最后一个）带着结果返回栈顶界面 */
    public void answerOutside(int resultCode, Intent data) {
        // The result goes to the current top screen, with the newest outside intent standing as
        // the request.
        shadowOf(top()).receiveResult(outside.get(outside.size() - 1), resultCode, data);
    }

    /** 其他应用以 intent 回到本应用（按清单的 intent-filter 找界面）：它开在栈顶 */
    public void arrive(Intent intent) {
        // Resolved through the manifest's intent-filters; the explicit class name set below is
        // what lets open accept it as this app's screen.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertTrue("no screen takes " + intent, target != null);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // requestCode -1, so the arriving screen hands no result back when it finishes.
        open(screens.get(screens.size() - 1), new ShadowActivity.IntentForResult(intent, -1));
    }

    public static void waitUntil(Check check) throws InterruptedException {
        // Runs the looper and sleeps, but never steps the stack and does not report whether check
        // held, so callers must check the outcome themselves.
        for (int i = 0; i < 500 && !check.done(); i++) { // up to 10 s
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
