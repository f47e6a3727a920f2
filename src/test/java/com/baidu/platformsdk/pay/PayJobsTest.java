/*
 * Drives BDGameSDK.pay end to end through a PayStage. Each test logs in a guest or an account,
 * places an order, taps the cashier's views found by resource name, and asserts on the result
 * dialog's title and on the code and order the game's callback received. Apps in other packages
 * are never started: their intents collect in stage.outside, and the test answers them by hand
 * with answerOutside or arrive. Balances and real-name states are set on the server's acts before
 * paying. Each test gets a fresh stage, so index 0 of stage.orders is always that test's first
 * answer.
 */
package com.baidu.platformsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.PayRecord;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.order.AccountBalanceRequest;
import com.baidu.platformsdk.pay.order.ChannelConfig;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.sapi2.SapiWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import platformserver.PlatformServer;

/**
 * BDGameSDK.pay against the platform server stand-in and the billing stand-ins: the cashier's
 * channel payments and the answers the game gets (0, and -3001/-3002/other as -30/-31/-32), the
 * pay password asked for before the cashier, the guest who must upgrade first, the user the
 * real-name check holds back, and the orders the SDK refuses before any screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Rebuilt before every test, so codes, orders, outside and opened start empty; one test
     * replaces it through restart, and tearDown stops whichever stage is current.
     */
    private PayStage stage;

    @Before
    public void setUp() throws Exception {
        stage = new PayStage(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Puts the static pay-login flag of FeatureFlags' default holder back to "1" so no value
        // carries into the next test; stop then clears the session user and shuts down the SDK and
        // the server.
        FeatureFlags.DefaultHolder.instance.payLoginValue = "1";
        stage.stop();
    }

    private int id(String name) {
        return stage.id(name);
    }

    private CashierDeskActivity openCashier(String serial) throws Exception {
        // Every cashier opened this way is for a 600-cent order, and the balances set below are
        // measured against that amount.
        return stage.openCashier(serial, 600);
    }

    /** the channel with this code picked from the cashier's channel page ("more") */
    private void pickChannel(CashierDeskActivity cashier, String code) throws Exception {
        // The channel list view only exists after "more" is tapped; the assert reports a missing
        // page instead of failing later.
        cashier.findViewById(id("bdp_paymod_more")).performClick();
        ListView list = cashier.findViewById(id("bdp_lv_paychannel"));
        assertNotNull("the channel page did not open", list);
        // ListView positions are taken to follow the order of the cashier page's channel list; if
        // a code appears twice the last match wins, and -1 means not listed.
        int position = -1;
        for (int i = 0; i < PayStage.cashierPage(cashier).channelController.channels.size(); i++) {
            PayChannel channel = PayStage.cashierPage(cashier).channelController.channels.get(i);
            if (channel.code.equals(code)) {
                position = i;
            }
        }
        assertTrue(code + " not listed", position >= 0);
        // The position is also passed as the row id.
        list.performItemClick(null, position, position);
    }

    /** the result dialog the cashier shows, closed with its button */
    private String closeResult() throws Exception {
        // The result dialog is recognised by its btn_back view; polling through runUntil lets the
        // cashier's result query and timers run before the dialog appears.
        assertTrue("no result dialog", stage.runUntil(new PayStage.Check() {
            public boolean done() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(id("btn_back")) != null;
            }
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is read before the button is clicked, because the click lets the cashier
        // finish and answer the game.
        String title = ((TextView) dialog.findViewById(id("txt_type"))).getText().toString();
        dialog.findViewById(id("btn_back")).performClick();
        return title;
    }

    @Test
    public void alipayLeftUnpaidAnswersTheFailCodeWithTheOrder() throws Exception {
        stage.logInGuest();
        CashierDeskActivity cashier = openCashier("cp-ali-1");
        // AliPay is the first channel the server lists: the default one
        cashier.findViewById(id("bdp_btn_pay")).performClick();
        assertEquals(stage.app.getString(ResourceUtil.getResourceId(stage.app,
                "bdp_paycenter_pay_result_notify_fail", "string")), closeResult());
        // The order is left unpaid, so the game hears -31 only after the dialog is closed.
        assertEquals(-31, stage.runToAnswer());
        assertEquals("cp-ali-1", stage.orders.get(0).getCooperatorOrderSerial());
    }

    private void install(String packageName, int versionCode) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionCode = versionCode;
        // Registers the package with Robolectric's package manager, so a check for an installed
        // app finds it with this versionCode.
        shadowOf(stage.app.getPackageManager()).installPackage(app);
    }

    @Test
    public void weixinPayCancelledInTheWeixinPluginAnswersTheFailCode() throws Exception {
        // Both packages are installed; the assert below shows the launch goes to the plugin
        // package, not to the first one.
        install("com.tencent.mm", 1380);
        install("com.baidu.gameplugin", 2);
        stage.logInGuest();
        CashierDeskActivity cashier = openCashier("cp-wx-1");
        // WeixinWallet is the second channel the server lists
        cashier.findViewById(id("bdp_paymod_second")).performClick();
        cashier.findViewById(id("bdp_btn_pay")).performClick();
        // The plugin is in another package, so open records its intent in outside instead of
        // starting it.
        assertTrue("the Weixin plugin was not asked to pay", stage.runUntil(new PayStage.Check() {
            public boolean done() {
                return !stage.outside.isEmpty();
            }
        }));
        assertEquals("com.baidu.gameplugin", stage.outside.get(0).getComponent().getPackageName());
        // The plugin's params extra carries the order, seen here through its out_trade_no field.
        assertTrue(stage.outside.get(0).getStringExtra("params").contains("out_trade_no="));
        // the plugin app: the user cancels
        stage.answerOutside(Activity.RESULT_OK, new Intent().putExtra("resultCode", 3).putExtra("resultDes", "cancel"));
        assertEquals(stage.app.getString(ResourceUtil.getResourceId(stage.app,
                "bdp_paycenter_pay_result_notify_fail", "string")), closeResult());
        assertEquals(-31, stage.runToAnswer());
    }

    /** the cashier's QQ wallet payment: QQ (installed) is asked to pay; returns what the SDK asked */
    private Uri askQQ(CashierDeskActivity cashier) throws Exception {
        install("com.tencent.mobileqq", 1);
        pickChannel(cashier, "QQWalletPay");
        cashier.findViewById(id("bdp_btn_pay")).performClick();
        assertTrue("QQ was not asked to pay; toast " + ShadowToast.getTextOfLatestToast(),
                stage.runUntil(new PayStage.Check() {
                    public boolean done() {
                        return !stage.outside.isEmpty();
                    }
                }));
        // Returns only the data Uri of the newest outside intent, so an earlier hand-off on the
        // same stage is not picked up.
        return stage.outside.get(stage.outside.size() - 1).getData();
    }

    @Test
    public void aQqWalletOrderPaidAnswersZeroWithTheOrder() throws Exception {
        // QQ wallet is for signed-in users, not guests
        stage.logInAccount();
        Uri ask = askQQ(openCashier("cp-qq-1"));
        // QQ: the user pays, the order is paid on the server, QQ returns to the game's app
        assertEquals("mqqapi", ask.getScheme());
        // The serial from the mqqapi query is marked paid on the server, so the cashier's later
        // query sees the payment; true means the server knew that serial.
        assertTrue(stage.server.acts().markPaid(ask.getQueryParameter("serialNumber")));
        // The app is re-entered through the callbackScheme the SDK sent; arrive resolves it
        // against the manifest and opens the matching screen on top of the cashier.
        stage.arrive(new Intent(Intent.ACTION_VIEW,
                Uri.parse(ask.getQueryParameter("callbackScheme") + "://pay?retCode=0")));
        assertEquals(stage.app.getString(ResourceUtil.getResourceId(stage.app,
                "bdp_paycenter_pay_result_notify_success", "string")), closeResult());
        assertEquals(0, stage.runToAnswer());
        assertEquals("cp-qq-1", stage.orders.get(0).getCooperatorOrderSerial());

        // queryPayOrderStatus on the order this pay made: the server's paid state
        final PayRecord[] record = new PayRecord[1];
        // A true return only means the query was accepted; the record arrives later through the
        // callback, so the test polls for it.
        assertTrue(BDGameSDK.queryPayOrderStatus("cp-qq-1", new IResponse<PayRecord>() {
            @Override
            public void onResponse(int code, String desc, PayRecord data) {
                record[0] = data;
            }
        }));
        assertTrue(stage.runUntil(new PayStage.Check() {
            public boolean done() {
                return record[0] != null;
            }
        }));
        assertEquals(PayRecord.RecordType.SECOND, record[0].type);
        assertEquals(600, record[0].timestamp);
    }

    private String success() {
        return stage.app.getString(ResourceUtil.getResourceId(stage.app, "bdp_paycenter_pay_result_notify_success", "string"));
    }

    @Test
    public void aMo9WebPayPaidOnTheServersPageAnswersZero() throws Exception {
        stage.logInAccount();
        final CashierDeskActivity cashier = openCashier("cp-mo9-1");
        pickChannel(cashier, "Mo9Pay");
        cashier.findViewById(id("bdp_btn_pay")).performClick();
        // This channel loads a web page inside the cashier instead of leaving the app.
        assertTrue("no web page", stage.runUntil(() -> cashier.findViewById(id("bdp_paycenter_layout_web")) != null));
        // the page of act 354's JumpURL: the user pays there, and its link goes back to the SDK
        WebView web = cashier.findViewById(id("bdp_paycenter_layout_web"));
        // The last path segment of the loaded URL is the order's serial on the server; for a URL
        // ending in "/ABC" the substring gives "ABC".
        String url = shadowOf(web).getLastLoadedUrl();
        // The order is marked paid before the link is followed, so the cashier's check after the
        // link finds it paid.
        assertTrue(stage.server.acts().markPaid(url.substring(url.lastIndexOf('/') + 1)));
        // The page is fetched directly over its URL, because Robolectric's WebView does not render
        // it.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The +6 skips the six characters of href=" and the substring ends before the closing ">;
        // the link is handed to the WebViewClient as a tap on it would be.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">")));
        assertEquals(success(), closeResult());
        assertEquals(0, stage.runToAnswer());
    }

    /** the channel's balance page (in portrait) built from the cashier, showing what is left after; its pay button tapped */
    private void payFromBalance(final CashierDeskActivity cashier, String code, String left) throws Exception {
        pickChannel(cashier, code);
        cashier.findViewById(id("bdp_btn_pay")).performClick();
        // The check waits until the text ends in the expected amount, not only until the view
        // exists; for example, 6.00 paid from a balance of 10.00 leaves "4.00".
        final int after = id("bdp_paycenter_tv_pay_after_balance");
        assertTrue("no balance page", stage.runUntil(() -> cashier.findViewById(after) != null
                && ((TextView) cashier.findViewById(after)).getText().toString().endsWith(left)));
        // The balance page's own pay button, which has a different id from the cashier's
        // bdp_btn_pay.
        cashier.findViewById(id("bdp_paycenter_btn_pay")).performClick();
    }

    @Test
    public void kubiPaysFromTheBalance() throws Exception {
        CachedLoginUser user = stage.logInAccount();
        // A balance of 600 covers the 600-cent order exactly, so the page shows 0.00 left.
        stage.server.acts().setBalance(user.credentials.uid, 1, 600);
        payFromBalance(openCashier("cp-kubi-1"), "KubiPay", "0.00");
        assertEquals(success(), closeResult());
        assertEquals(0, stage.runToAnswer());
        assertEquals("cp-kubi-1", stage.orders.get(0).getCooperatorOrderSerial());
    }

    /** pay as far as the cashier's set-password page */
    private CashierDeskActivity passwordPage(String serial) throws Exception {
        // openCashier is not used here because the set-password page comes before the pay button;
        // this waits for the skip button instead.
        assertTrue(stage.pay(stage.order(serial, "60元宝", 600)));
        final CashierDeskActivity cashier = stage.runTo(CashierDeskActivity.class);
        assertTrue("no set-password page", stage.runUntil(() -> cashier.findViewById(id("bdp_paycenter_btn_skp")) != null));
        return cashier;
    }

    /** the cashier's pay page, the set-password page before it skipped */
    private CashierDeskActivity skipPasswordPage(String serial) throws Exception {
        final CashierDeskActivity cashier = passwordPage(serial);
        cashier.findViewById(id("bdp_paycenter_btn_skp")).performClick();
        assertTrue("no pay button", stage.runUntil(() -> cashier.findViewById(id("bdp_btn_pay")) != null));
        return cashier;
    }

    /**
     * A user with an account balance and no pay password is asked for one before the cashier.
     * Skipped: the balance pays its part of a channel pay. Set: the next 91-bean pay asks for it,
     * and the server checks it (act 368) before the balance pay (act 365).
     */
    @Test
    public void aUserWithABalanceSkipsOrSetsThePayPassword() throws Exception {
        CachedLoginUser user = stage.logInAccount();
        stage.server.acts().setBalance(user.credentials.uid, 0, 300);
        CashierDeskActivity first = skipPasswordPage("cp-pwd-1");
        // The 600-cent order less the 300 balance leaves 3.00 for the channel to pay.
        assertEquals("3.00", ((TextView) first.findViewById(id("bd_payment_bankmoney"))).getText().toString());
        first.findViewById(id("bdp_btn_pay")).performClick();
        closeResult();
        // The channel part is left unpaid, so the game hears -31 even though the balance part was
        // taken.
        assertEquals(-31, stage.runToAnswer());
        // the order took the balance's 3 yuan (act 301)
        assertEquals(0, ((ChannelConfig) stage.send(AccountBalanceRequest.createCashBalance(stage.app, user.accessToken, 600))).channel.amount);

        // Both balances are set again for the second order, because the first order spent the 300.
        stage.server.acts().setBalance(user.credentials.uid, 0, 300);
        stage.server.acts().setBalance(user.credentials.uid, 2, 1000);
        final CashierDeskActivity second = passwordPage("cp-pwd-2");
        ((EditText) second.findViewById(id("bdp_paycenter_et_pwd_input"))).setText("135790");
        // Next with 135790 sets the pay password; the same value is typed into the pay dialog
        // below.
        second.findViewById(id("bdp_paycenter_btn_next")).performClick();
        assertTrue("no pay button", stage.runUntil(() -> second.findViewById(id("bdp_btn_pay")) != null));
        // With the type-2 balance of 1000, the 600 order leaves 4.00.
        payFromBalance(second, "Bean91Pay", "4.00");
        // The dialog showing now is the password prompt raised by the balance page's pay button.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(id("bdp_paycenter_input"))).setText("135790");
        password.findViewById(id("bdp_paycenter_btn_dialog_pay")).performClick();
        assertEquals(success(), closeResult());
        assertEquals(0, stage.runToAnswer());
    }

    /** an order the account balance covers whole is paid from it (act 350) with the pay button */
    @Test
    public void anOrderTheBalanceCoversIsPaidFromIt() throws Exception {
        CachedLoginUser user = stage.logInAccount();
        // 2000 covers the 600-cent order whole, so nothing is left for a channel (0.00).
        stage.server.acts().setBalance(user.credentials.uid, 0, 2000);
        CashierDeskActivity cashier = skipPasswordPage("cp-whole-1");
        assertEquals("0.00", ((TextView) cashier.findViewById(id("bd_payment_bankmoney"))).getText().toString());
        cashier.findViewById(id("bdp_btn_pay")).performClick();
        assertEquals(success(), closeResult());
        assertEquals(0, stage.runToAnswer());
        CashierDeskActivity next = skipPasswordPage("cp-whole-2");
        // The second order sees the balance left after the first: 2000 − 600 = 1400, shown as 14
        // available next to the order's 6.00.
        assertEquals("¥ 6.00 (14可用)", ((TextView) next.findViewById(id("bdp_baidu_bean_content"))).getText().toString());
    }

    @Test
    public void closingTheCashierAnswersCancelAndAfterAHandOffSubmitted() throws Exception {
        stage.logInAccount();
        CashierDeskActivity cashier = openCashier("cp-close-1");
        // Back only asks for confirmation; the ensure button is what closes the cashier.
        cashier.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(id("bdp_paycenter_btn_dialog_ensure")).performClick();
        // Closed before any payment started, so the game hears -30.
        assertEquals(-30, stage.runToAnswer());

        // QQ is asked to pay but never comes back: the order may still be paid
        cashier = openCashier("cp-close-2");
        // The QQ intent stays in outside and is never answered.
        askQQ(cashier);
        cashier.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(id("bdp_paycenter_btn_dialog_ensure")).performClick();
        // Closed after the hand-off, so the game hears -32 rather than -30, because the order may
        // still be paid outside.
        assertEquals(-32, stage.runToAnswer());
    }

    @Test
    public void payWithoutAnActivityOpensTheCashierFromTheApplicationContext() throws Exception {
        stage.logInGuest();
        // With a null activity the SDK starts the cashier from the application context; step still
        // opens it, because started-activity records are app-wide.
        stage.openCashier(stage.order("cp-app-1", "60元宝", 600), null).findViewById(id("bdp_btn_pay")).performClick();
        closeResult();
        assertEquals(-31, stage.runToAnswer());
    }

    /** A guest who may not pay is sent to upgrade: bound to a passport account on the bind page, the user pays. */
    @Test
    public void aGuestWhoMayNotPayUpgradesOnTheBindPageThenPays() throws Exception {
        // the server's guest config (act 0, sent by init): guests may not pay, and upgrade by binding a passport account
        JSONObject data = PlatformServer.loadData();
        // Only this loaded copy of the data changes; restart starts a new server that answers with
        // it.
        data.getJSONObject("sdk_guest_config").put("allow_guest_pay", "0");
        // Reassigned so that tearDown stops the new stage and not the old one.
        stage = stage.restart(data);
        stage.logInGuest();
        // the form without an Activity: the login page opens from the application context
        assertTrue(stage.pay(stage.order("cp-guest-1", "60元宝", 600), null));
        final Activity bind = stage.runTo(VisitorBindActivity.class);
        // This flow starts the bind screen with UPGRADE_TYPE 3.
        assertEquals(3, bind.getIntent().getIntExtra("UPGRADE_TYPE", 0));
        // The game has heard nothing yet, because the pay waits while the guest upgrades.
        assertTrue(stage.codes.isEmpty());
        // The upgrade prompt is a dialog over the bind screen, and its button leads to the page
        // that has btnLogin.
        ShadowDialog.getLatestDialog().findViewById(id("btnUpgrade")).performClick();
        assertTrue("no bind page", stage.runUntil(() -> bind.findViewById(id("btnLogin")) != null));
        bind.findViewById(id("btnLogin")).performClick();
        // The login page hosts a SapiWebView as the frame's first child; calling its "sapi"
        // bridge's login does what the page's script would do.
        ViewGroup frame = stage.runTo(SapiWebActivityNew.class).findViewById(id("bdp_paycenter_content_frame"));
        ((SapiWebView.PageBridge) shadowOf((SapiWebView) frame.getChildAt(0)).getJavascriptInterface("sapi")).login("guest-up", "pass");
        // bound (act 68), the user goes on to the cashier
        final CashierDeskActivity cashier = stage.runTo(CashierDeskActivity.class);
        assertTrue("no pay button", stage.runUntil(() -> cashier.findViewById(id("bdp_btn_pay")) != null));
        // After binding, the session's user is no longer a guest.
        assertFalse(LoginSession.InstanceHolder.instance.getLoginUser().guest);
        cashier.findViewById(id("bdp_btn_pay")).performClick();
        closeResult();
        // The order is left unpaid, so the game hears -31, and the order passed back is the one
        // placed before the upgrade.
        assertEquals(-31, stage.runToAnswer());
        assertEquals("cp-guest-1", stage.orders.get(0).getCooperatorOrderSerial());
    }

    @Test
    public void aUserWhoIsNotAVerifiedAdultIsHeldBackFromTheCashier() throws Exception {
        // verified, but not as an adult: the real-name check before the cashier holds the pay back
        stage.server.acts().setRealNameState(stage.logInGuest().credentials.uid, 2);
        // pay still returns true; the hold comes later, from the real-name check with state 2 set
        // just above.
        assertTrue(stage.pay(stage.order("cp-minor-1", "60元宝", 600)));
        assertTrue("no notice", stage.runUntil(new PayStage.Check() {
            public boolean done() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The notice is recognised by its bd_ok button.
                return dialog != null && dialog.isShowing() && dialog.findViewById(id("bd_ok")) != null;
            }
        }));
        ShadowDialog.getLatestDialog().findViewById(id("bd_ok")).performClick();
        // Dismissing the notice answers the game -31.
        assertEquals(-31, stage.runToAnswer());
        // opened records every in-app screen the stage started, so the cashier's absence shows the
        // check stopped the pay before it.
        assertFalse(stage.opened.contains(CashierDeskActivity.class));
    }

    @Test
    public void ordersWithoutAProductNameOrAPositivePriceAreRefused() throws Exception {
        stage.logInGuest();
        // An empty product name makes pay return false and answer -31 at once with a null order.
        assertFalse(stage.pay(stage.order("cp-bad-1", "", 600)));
        assertEquals(Integer.valueOf(-31), stage.codes.get(0));
        assertNull(stage.orders.get(0));
        // A zero price is also refused with -31, but this time the order is passed back.
        assertFalse(stage.pay(stage.order("cp-bad-2", "60元宝", 0)));
        assertEquals(Integer.valueOf(-31), stage.codes.get(1));
        assertEquals("cp-bad-2", stage.orders.get(1).getCooperatorOrderSerial());
        // Neither refused order started any screen from the game.
        assertNull(shadowOf(stage.game).getNextStartedActivity());
    }
}
