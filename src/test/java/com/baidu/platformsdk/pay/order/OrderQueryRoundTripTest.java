/*
 * Runs real protocol requests against a PlatformServer started for each test. setUp points
 * AppConfig at the server's URL and resets ProtocolContext and the login user; tearDown undoes
 * both, so no session carries over between tests. send and queryPayOrderStatus block by polling
 * the main looper until their callback fires. signIn turns a device guest into a passport user
 * before any order is placed. Between queries, the server's acts() lets a test mark an order paid.
 * One test checks BDGameSDK.queryPayOrderStatus, the other pages the user's consume orders.
 */
package com.baidu.platformsdk.pay.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayRecord;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.AccessTokenLoginTask;
import com.baidu.platformsdk.login2.AutoLoginValidator;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.PayDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import platformserver.PlatformServer;

/**
 * 订单的两项查询对着平台服务替身：queryPayOrderStatus（act 305）与充值记录的消费订单分页（act 303）
 */
@RunWith(RobolectricTestRunner.class)
public class OrderQueryRoundTripTest {
    /**
     * A new server for each test, stopped in tearDown.
     */
    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer().start();
        // Sends all protocol traffic to this server; reset to null after the test.
        AppConfig.setServerUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        BDGameSDK.initApplication(app);
        ProtocolContext protocol = ProtocolContext.getInstance();
        protocol.appKey = "game-app-key";
        protocol.appId = 5;
        protocol.gameId = app.getPackageName();
        // The key and session start empty in each test; signIn builds them again.
        protocol.rsaKey = null;
        protocol.setSession(null);
        // The login user is static and shared, so it is cleared both here and in tearDown, in case
        // an earlier test stopped halfway.
        LoginSession.InstanceHolder.instance.loginUser = null;
    }

    @After
    public void tearDown() {
        LoginSession.InstanceHolder.instance.loginUser = null;
        server.stop();
        AppConfig.setServerUrl(null);
        ProtocolContext.getInstance().setSession(null);
    }

    /** Sends one request and waits for its answer: {code, message, data}. */
    private static Object[] send(ProtocolRequest<?> request) throws InterruptedException {
        // The answer goes into array slots because the anonymous callback can only capture
        // effectively final locals.
        final Object[] result = new Object[3];
        final boolean[] done = {false};
        // The raw cast lets requests of any result type share this helper.
        RequestExecutor.create().execute((ProtocolRequest) request, new ICallback<Object>() {
            @Override
            public void onCallback(int code, String msg, Object data) {
                result[0] = code;
                result[1] = msg;
                result[2] = data;
                done[0] = true;
            }
        });
        // Idling comes before each sleep so that callbacks queued on the main thread run.
        for (int i = 0; i < 1000 && !done[0]; i++) { // up to 20 s
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Fails the test instead of returning empty slots.
        assertTrue("no answer", done[0]);
        return result;
    }

    /** A guest of this device, then signed in with a passport (SMS sign-in): a non-guest user the server knows. */
    private CachedLoginUser signIn() throws InterruptedException {
        // an encrypted act first, so the session key is agreed (init) before the plain guest login
        send(ActivityRequest.create(app, ""));
        // The guest login answers with a CachedLoginUser, whose accessToken is sent along with the
        // passport sign-in below.
        Object[] guest = send(AutoLoginValidator.create(app));
        assertEquals(0, guest[0]);
        // The SMS sign-in leaves a passport session in SapiAccountManager; its username, bduss and
        // uid are sent with the guest token.
        SapiAccountManager.getInstance().phoneLogin("13800000009", "sms");
        SapiAccount passport = SapiAccountManager.getInstance().getSession();
        Object[] user = send(AccessTokenLoginTask.create(app, ((CachedLoginUser) guest[2]).accessToken,
                passport.username, passport.bduss, passport.uid));
        assertEquals(0, user[0]);
        CachedLoginUser loginUser = (CachedLoginUser) user[2];
        assertFalse(loginUser.guest);
        // Stored in the shared LoginSession, which tearDown clears again.
        LoginSession.InstanceHolder.instance.loginUser = loginUser;
        return loginUser;
    }

    /** An unpaid order made the way the Alipay flow makes it (act 355). */
    private static CashPayResult placeOrder(String cooperatorSerial, long cents) throws InterruptedException {
        PayChannelItem<Object> channel = new PayChannelItem<Object>();
        channel.description = "AliFast";
        channel.detail = "1201";
        PayDetail detail = new PayDetail();
        detail.title = cooperatorSerial;
        detail.subtitle = "60元宝";
        detail.totalPriceCent = cents;
        detail.channelPayCent = cents;
        detail.count = 10;
        detail.description = "cp-uid";
        Object[] answer = send(CashPayRequest.create(RuntimeEnvironment.getApplication(), channel, detail));
        // Any nonzero code fails the test before the result is cast.
        assertEquals(0, answer[0]);
        return (CashPayResult) answer[2];
    }

    private static Object[] queryPayOrderStatus(String serial) throws InterruptedException {
        final Object[] result = new Object[3];
        final boolean[] done = {false};
        // The answer comes back asynchronously through IResponse and is waited for the same way as
        // in send.
        BDGameSDK.queryPayOrderStatus(serial, new IResponse<PayRecord>() {
            @Override
            public void onResponse(int code, String desc, PayRecord record) {
                result[0] = code;
                result[1] = desc;
                result[2] = record;
                done[0] = true;
            }
        });
        for (int i = 0; i < 1000 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no answer", done[0]);
        return result;
    }

    @Test
    public void queryPayOrderStatusAnswersTheStoredStatus() throws Exception {
        signIn();
        // Queried by cooperator serial; the order amount is 600 cents.
        placeOrder("CP-2001", 600);

        Object[] unpaid = queryPayOrderStatus("CP-2001");
        assertEquals(0, unpaid[0]);
        PayRecord record = (PayRecord) unpaid[2];
        assertEquals("CP-2001", record.orderId);
        // The record's timestamp field carries the order's 600 cents.
        assertEquals(600, record.timestamp);
        // FIRST while the order is unpaid; SECOND once markPaid has run.
        assertEquals(PayRecord.RecordType.FIRST, record.type);

        assertTrue(server.acts().markPaid("CP-2001"));
        PayRecord paid = (PayRecord) queryPayOrderStatus("CP-2001")[2];
        assertEquals(PayRecord.RecordType.SECOND, paid.type);

        Object[] unknown = queryPayOrderStatus("CP-none");
        // An unknown serial gives a nonzero code and no record.
        assertNotEquals(0, unknown[0]);
        assertNull(unknown[2]);
    }

    @Test
    public void rechargeHistoryPagesTheUsersOrders() throws Exception {
        CachedLoginUser user = signIn();
        // Queried before any order exists: code 0 and an empty list.
        Object[] empty = send(ConsumeOrderListRequest.createConsumeOrderRequest(app, user.accessToken, "0", "0", 1));
        assertEquals(0, empty[0]);
        assertTrue(((ConsumeOrderPage) empty[2]).orderList.isEmpty());

        CashPayResult first = placeOrder("CP-3001", 100);
        CashPayResult second = placeOrder("CP-3002", 250);
        // Only CP-3001 is paid, so the two orders differ in status.
        server.acts().markPaid("CP-3001");

        ConsumeOrderPage page = (ConsumeOrderPage) send(
                ConsumeOrderListRequest.createConsumeOrderRequest(app, user.accessToken, "0", "0", 1))[2];
        assertNotNull(page);
        assertEquals(2, page.orderList.size());
        // newest first
        assertEquals(second.serial, page.orderList.get(0).cashOrderSerial);
        // The amount comes back as a yuan string, 2.50 for 250 cents; orderStatus is "0" for
        // unpaid and "1" for paid.
        assertEquals("2.50", page.orderList.get(0).amount);
        assertEquals("0", page.orderList.get(0).orderStatus);
        assertEquals(first.serial, page.orderList.get(1).cashOrderSerial);
        assertEquals("1", page.orderList.get(1).orderStatus);
    }
}
