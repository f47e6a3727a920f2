/*
 * Exercises BDGameSDK while a game service is bound. setUp starts GameStage's server and resets
 * GameServiceStandIn's static state. relayLogin then runs init, login and the bind, and each test
 * drives the CallbackActivity it returns. The bind comes after init and login, so the remote
 * session starts from settings already given to init. tearDown unbinds conn and nulls mIService
 * because both are static on BDGameSDK and would otherwise reach the next test.
 */
package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.gamesdk.bridge.CallbackActivity;
import com.baidu.platformsdk.LoginSession;
import com.baidu.platformsdk.PayOrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gameservice.GameServiceStandIn;
import platformserver.GameStage;
import platformserver.PlatformServer;

/**
 * The remote path: with the game service bound through BDGameSDK.conn, init starts a remote
 * session with the game's settings, login is relayed to the service app's activity, and the login
 * state and pay calls answer through the service.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    private PlatformServer server;
    /**
     * Callback results in arrival order, as "login <code>" and "pay <code>", so the tests assert
     * on indexes 0 and 1.
     */
    private final List<String> answers = new ArrayList<String>();
    /**
     * Set by relayLogin and read again later by getLoginUser.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = GameStage.start();
        // The service class keeps static fields such as session and lastPayment, so each test
        // starts from a reset.
        GameServiceStandIn.reset();
    }

    @After
    public void tearDown() {
        RuntimeEnvironment.getApplication().unbindService(BDGameSDK.conn);
        // Cleared as well as unbound so the next test starts with no remote service held on
        // BDGameSDK.
        BDGameSDK.mIService = null;
        GameStage.stop(server);
    }

    /** Inits and logs in with the game service bound; returns the relay activity that started the service app's login. */
    private CallbackActivity relayLogin() {
        Application app = RuntimeEnvironment.getApplication();
        BDGameSDK.initApplication(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDKSetting setting = GameStage.setting();
        // Init runs before the bind, so these settings are what the later remote session starts
        // with.
        setting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        BDGameSDK.init(game, setting, null);
        // Login is requested before any service is bound; its answer arrives only later, through
        // the relayed activity result.
        BDGameSDK.login(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                answers.add("login " + resultCode);
            }
        });

        // the game binds the service app's game service (README: one line)
        ComponentName service = new ComponentName("com.baidu.platformsdk.wxpay", GameServiceStandIn.class.getName());
        // onBind(null) takes the binder from a Robolectric-created service; registering it against
        // the component makes bindService hand that binder to conn.
        IBinder binder = Robolectric.buildService(GameServiceStandIn.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(service, binder);
        app.bindService(new Intent().setComponent(service), BDGameSDK.conn, Context.BIND_AUTO_CREATE);
        // Idling runs the queued connection callback, which is what starts the remote session
        // checked below.
        shadowOf(Looper.getMainLooper()).idle();

        LoginSession session = GameServiceStandIn.session;
        // These values come from GameStage.setting() through init, so a change in what init
        // forwards fails here before any login step.
        assertEquals(100001L, session.userId);
        assertEquals("game-app-key", session.token);
        assertEquals(LoginSession.SessionMode.SPECIAL, session.mode);

        // the session's answer relays login to the service app's activity; it logs the user in
        Intent relay = null;
        // Drains every started activity and keeps the last CallbackActivity intent, skipping all
        // other starts.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (CallbackActivity.class.getName().equals(next.getComponent().getClassName())) {
                relay = next;
            }
        }
        return Robolectric.buildActivity(CallbackActivity.class, relay).setup().get();
    }

    @Test
    public void boundServiceAnswersLoginStateAndPay() {
        CallbackActivity callbackActivity = relayLogin();
        // The relay activity starts the service app's TempActivity for a result, passing "login"
        // in params.
        Intent temp = shadowOf(callbackActivity).getNextStartedActivityForResult().intent;
        assertEquals("com.baidu.gamesdk.impl.TempActivity", temp.getComponent().getClassName());
        assertEquals("login", temp.getStringExtra("params"));
        // Signing in on the service before the result arrives means the login state read
        // afterwards comes from the service.
        GameServiceStandIn.signIn("remote-uid", "remote-token", "remote player");
        // The resultCode of 0 in the data is what becomes the "login 0" answer below.
        shadowOf(callbackActivity).receiveResult(temp, Activity.RESULT_OK, new Intent().putExtra("resultCode", 0));

        assertEquals("login 0", answers.get(0));
        assertTrue(BDGameSDK.isLogined());
        assertEquals("remote-uid", BDGameSDK.getLoginUid());
        assertEquals("remote-token", BDGameSDK.getLoginAccessToken());
        assertEquals("remote player", BDGameSDK.getLoginUser(game).getDisplayName());

        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial("order-1");
        order.setProductName("gems");
        order.setTotalPriceCent(600);
        order.setRatio(10);
        order.setCpUid("remote-uid");
        // pay returns true at once; its callback only arrives after the main looper is idled.
        assertTrue(BDGameSDK.pay(order, null, new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData) {
                answers.add("pay " + resultCode);
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // The answer code is fixed by the service class; the checks after it show that the product
        // name and the 600-cent price reached the service as label and time.
        assertEquals("pay -32", answers.get(1));
        assertEquals("gems", GameServiceStandIn.lastPayment.label);
        assertEquals(600L, GameServiceStandIn.lastPayment.time);
    }

    @Test
    public void aLoginTheUserBacksOutOfAnswersTheGame() {
        CallbackActivity callbackActivity = relayLogin();
        Intent temp = shadowOf(callbackActivity).getNextStartedActivityForResult().intent;
        // the service app's login page is closed with back: no result data
        shadowOf(callbackActivity).receiveResult(temp, Activity.RESULT_CANCELED, null);

        // Back on the service's login page gives RESULT_CANCELED with null data and no resultCode
        // to read; the game's login is answered with 1 and the relay activity finishes itself.
        assertEquals("login 1", answers.get(0));
        assertTrue(callbackActivity.isFinishing());
    }
}
