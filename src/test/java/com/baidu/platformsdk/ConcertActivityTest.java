/*
 * Runs ConcertActivity for each action and follows the chain of screens it opens. The helper next
 * creates each AssistActivity ConcertActivity started, so that it launches its target for a
 * result. Step.answer then feeds a result back as if that target had returned. Login goes through
 * LoginActivity, then AuthenticateActivity. Pay goes through AuthenticateActivity, then
 * CashierDeskActivity with the order and the logged-in user. The outcome is read from
 * ConcertActivity's result intent.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.login2.LoginToken;
import com.baidu.platformsdk.resource.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * ConcertActivity 按 intent_key_action 分派流程（0 登录、1 切换账号、2 支付、3 推送、4 本地登录），
 * 每个流程经 AssistActivity 打开目标界面，目标返回的结果经 ActivityLauncher 回到 ConcertActivity 并作为它的结果返回。
 */
@RunWith(RobolectricTestRunner.class)
public class ConcertActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The logged-in user is a process-wide singleton. Clearing it before and after each test
        // keeps one test's logIn from turning another test's pay into a logged-in one.
        LoginSession.InstanceHolder.instance.clearLoginUser();
    }

    @After
    public void tearDown() {
        LoginSession.InstanceHolder.instance.clearLoginUser();
    }

    /**
     * Order and debug url are added only for pay; the url is what the cashier step later receives
     * as callback_extra.
     */
    private ConcertActivity concert(int action, PayOrderInfo order) {
        Intent intent = new Intent(app, ConcertActivity.class);
        intent.putExtra(ConcertActivity.INTENT_KEY_ACTION, action);
        if (order != null) {
            intent.putExtra(ConcertActivity.INTENT_KEY_PAY_ORDER_INFO, order);
            intent.putExtra(ConcertActivity.INTENT_KEY_PAY_DEBUG_URL, "http://127.0.0.1/notify");
        }
        // 只走 onCreate：onResume 的 3 秒看门狗不参与
        return Robolectric.buildActivity(ConcertActivity.class, intent).create().get();
    }

    /** 取出 from 刚启动的 AssistActivity，运行它，返回它为结果启动的目标界面 */
    private static Step next(Activity from) {
        // getNextStartedActivity removes the intent it returns. Each call to next therefore
        // consumes one AssistActivity launch, and a later call after an answer sees the following
        // step.
        Intent assistIntent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no AssistActivity started", assistIntent);
        assertEquals(AssistActivity.class.getName(), assistIntent.getComponent().getClassName());
        Step step = new Step();
        step.assistIntent = assistIntent;
        step.assist = Robolectric.buildActivity(AssistActivity.class, assistIntent).create().get();
        step.target = shadowOf(step.assist).getNextStartedActivityForResult();
        // The target launch is cleared as well, so the next call finds ConcertActivity's following
        // AssistActivity rather than this target.
        shadowOf(step.assist).clearNextStartedActivities();
        return step;
    }

    /**
     * One hop of the chain: the assist intent ConcertActivity sent, the running AssistActivity,
     * and the target it launched for a result.
     */
    static final class Step {
        Intent assistIntent;
        AssistActivity assist;
        ShadowActivity.IntentForResult target;

        String targetName() {
            return target.intent.getComponent().getClassName();
        }

        /**
         * Sends RESULT_OK with the callback extras to the assist, which passes them through
         * ActivityLauncher back to ConcertActivity. desc may be null.
         */
        void answer(int code, String desc) {
            Intent data = new Intent();
            data.putExtra("intent_key_callback_result_code", code);
            data.putExtra("intent_key_callback_result_desc", desc);
            shadowOf(assist).receiveResult(target.intent, Activity.RESULT_OK, data);
        }
    }

    private static int resultCode(Activity activity) {
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull("no result set", result);
        // Integer.MIN_VALUE is the default, so a missing code can never pass as 0.
        return result.getIntExtra("intent_key_callback_result_code", Integer.MIN_VALUE);
    }

    /**
     * Puts a cached user with uid u1 straight into the session singleton. Pay needs it for the
     * cashier's user extra; without it pay ends with -3002.
     */
    private static void logIn() {
        CachedLoginUser user = new CachedLoginUser();
        user.guestId = "g1";
        user.accessToken = "token-1";
        user.accountName = "player";
        user.credentials = new LoginToken();
        user.credentials.uid = "u1";
        LoginSession.InstanceHolder.instance.loginUser = user;
    }

    @Test
    public void loginOpensAutoLoginThenAuthenticatesBeforeReportingSuccess() {
        ConcertActivity concert = concert(ConcertActivity.ACTION_LOGIN, null);
        Step login = next(concert);
        assertEquals(LoginActivity.class.getName(), login.targetName());
        assertTrue(login.target.intent.getBooleanExtra("bundle_key_autologin", false));
        assertFalse(login.target.intent.hasExtra("bundle_key_login_local"));

        // A 0 from login must not finish ConcertActivity yet; instead it opens authentication with
        // the check-way-login flag set.
        login.answer(0, "ok");
        Step auth = next(concert);
        assertEquals(AuthenticateActivity.class.getName(), auth.targetName());
        assertTrue(auth.target.intent.getBooleanExtra("intent_key_is_check_way_login", false));
        assertFalse(concert.isFinishing());

        // Authentication answers 0 with no text, yet the final result keeps the login step's ok
        // text.
        auth.answer(0, null);
        assertTrue(concert.isFinishing());
        assertEquals(0, resultCode(concert));
        assertEquals("ok", shadowOf(concert).getResultIntent().getStringExtra("intent_key_callback_result_desc"));
    }

    @Test
    public void loginFailuresAndAuthFailuresAreMapped() {
        // Mapping traced here. A -1002 from login is passed through unchanged. A non-zero
        // authentication answer with text becomes -1001 with that text. One with null text becomes
        // -1002 with the bdp_account_authenticate_failed string.
        ConcertActivity cancelled = concert(ConcertActivity.ACTION_LOGIN, null);
        next(cancelled).answer(-1002, "cancel");
        assertEquals(-1002, resultCode(cancelled));

        ConcertActivity refused = concert(ConcertActivity.ACTION_LOGIN, null);
        next(refused).answer(0, "ok");
        next(refused).answer(1, "实名认证未通过");
        assertEquals(-1001, resultCode(refused));
        assertEquals("实名认证未通过", shadowOf(refused).getResultIntent().getStringExtra("intent_key_callback_result_desc"));

        ConcertActivity silent = concert(ConcertActivity.ACTION_LOGIN, null);
        next(silent).answer(0, "ok");
        next(silent).answer(1, null);
        assertEquals(-1002, resultCode(silent));
        assertEquals(app.getString(ResourceUtil.getResourceId(app, "bdp_account_authenticate_failed", "string")),
                shadowOf(silent).getResultIntent().getStringExtra("intent_key_callback_result_desc"));
    }

    @Test
    public void changeAccountAndLocalLoginSelectTheirLoginPages() {
        ConcertActivity change = concert(ConcertActivity.ACTION_CHANGE_ACCOUNT, null);
        Step step = next(change);
        assertEquals(LoginActivity.class.getName(), step.targetName());
        assertFalse(step.target.intent.getBooleanExtra("bundle_key_autologin", true));
        assertTrue(step.target.intent.getBooleanExtra("bundle_key_changeaccount_flag", false));
        // The new-task flag is checked on the assist intent ConcertActivity started, not on the
        // target.
        assertTrue((step.assistIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Local login differs from normal login only in the extra bundle_key_login_local flag next
        // to autologin.
        ConcertActivity local = concert(ConcertActivity.ACTION_LOGIN_LOCAL, null);
        Step localStep = next(local);
        assertEquals(LoginActivity.class.getName(), localStep.targetName());
        assertTrue(localStep.target.intent.getBooleanExtra("bundle_key_autologin", false));
        assertTrue(localStep.target.intent.getBooleanExtra("bundle_key_login_local", false));
    }

    @Test
    public void payAuthenticatesThenOpensCashierWithOrderAndReturnsItsResult() {
        logIn();
        PayOrderInfo order = new PayOrderInfo();
        ConcertActivity concert = concert(ConcertActivity.ACTION_PAY, order);

        Step auth = next(concert);
        assertEquals(AuthenticateActivity.class.getName(), auth.targetName());
        // For pay the check-way-login flag is false, the opposite of the login flow.
        assertFalse(auth.target.intent.getBooleanExtra("intent_key_is_check_way_login", true));

        auth.answer(0, null);
        Step cashier = next(concert);
        assertEquals(CashierDeskActivity.class.getName(), cashier.targetName());
        assertNotNull(cashier.target.intent.getParcelableExtra("order"));
        assertNotNull(cashier.target.intent.getParcelableExtra("user"));
        // The debug url given to ConcertActivity reappears here under callback_extra.
        assertEquals("http://127.0.0.1/notify", cashier.target.intent.getStringExtra("callback_extra"));

        // The cashier's code becomes ConcertActivity's result unchanged.
        cashier.answer(-3001, "cancel");
        assertEquals(-3001, resultCode(concert));
    }

    @Test
    public void payEndsWithoutCashierWhenNotLoggedInOrRefused() {
        ConcertActivity noUser = concert(ConcertActivity.ACTION_PAY, new PayOrderInfo());
        // With no logged-in user, even a 0 from authentication ends at once with -3002, and no
        // cashier is started.
        next(noUser).answer(0, null);
        assertNull(shadowOf(noUser).getNextStartedActivity());
        assertEquals(-3002, resultCode(noUser));

        logIn();
        ConcertActivity refused = concert(ConcertActivity.ACTION_PAY, new PayOrderInfo());
        // Code 5 with empty text is also a refusal: -3002 and no further launch.
        next(refused).answer(5, "");
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertEquals(-3002, resultCode(refused));

        // 2：不允许进入收银台，提示框显示 "标题#内容"，确认后以 -3002 结束
        ConcertActivity blocked = concert(ConcertActivity.ACTION_PAY, new PayOrderInfo());
        // Only the part after # is checked, in the content view. Until bd_ok is clicked, the
        // activity stays open.
        next(blocked).answer(2, "充值受限#今日不可充值");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = (TextView) dialog.findViewById(ResourceUtil.getResourceId(app, "content", "id"));
        assertEquals("今日不可充值", content.getText().toString());
        assertFalse(blocked.isFinishing());
        dialog.findViewById(ResourceUtil.getResourceId(app, "bd_ok", "id")).performClick();
        assertEquals(-3002, resultCode(blocked));
        assertNull(shadowOf(blocked).getNextStartedActivity());
    }

    @Test
    public void pushWhenLoggedOutBringsHostAppForwardAndReturnsNoResult() {
        ComponentName main = new ComponentName(app.getPackageName(), "game.MainActivity");
        // Registers a launcher activity in the app's package, so the push flow has a main activity
        // to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        Intent intent = new Intent(app, ConcertActivity.class);
        intent.putExtra(ConcertActivity.INTENT_KEY_ACTION, ConcertActivity.ACTION_PUSH);
        intent.putExtra(ConcertActivity.INTENT_KEY_URL, "http://127.0.0.1/push");
        ConcertActivity concert = Robolectric.buildActivity(ConcertActivity.class, intent).create().get();

        // With nobody logged in, the started intent is that launcher activity with CLEAR_TOP. A
        // toast is shown, and ConcertActivity finishes without setting a result.
        Intent launched = shadowOf(concert).getNextStartedActivity();
        assertEquals(main, launched.getComponent());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(concert.isFinishing());
        assertNull(shadowOf(concert).getResultIntent());
    }
}
