/*
 * Drives BindPhoneActivity against the platform server that GameStage starts, with a guest already
 * logged in. The test taps the real buttons and reads the outcome three ways: toasts through
 * ShadowToast, the codes the server recorded through server.acts(), and the activity's result
 * intent. The wait loops idle the main looper with short sleeps because the requests complete
 * later. Login state is held statically, so setUp and tearDown both clear it.
 */
package com.baidu.platformsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.platformsdk.BindPhoneActivity;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.resource.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import platformserver.GameStage;
import platformserver.PlatformServer;

/**
 * 绑定手机（BindPhoneActivity 中的 BindPhoneController）：空号码在本地被拒、不发请求；没有验证码不能提交；
 * 错误的验证码被服务器拒绝、不绑定；收到的验证码绑定成功，登录用户随之有了手机。
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneFlowTest {
    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = GameStage.start();
        app = RuntimeEnvironment.getApplication();
        // Clearing before the guest login keeps a user left over from another test from being
        // reused.
        LoginSession.InstanceHolder.instance.clearLoginUser();
        GameStage.initAndLogInGuest();
    }

    @After
    public void tearDown() {
        LoginSession.InstanceHolder.instance.clearLoginUser();
        GameStage.stop(server);
    }

    /**
     * Waits up to 500 rounds of 20 ms until the latest toast text differs from before;
     * String.valueOf turns a missing toast into "null", so the comparison never throws.
     */
    private static void idleUntilToast(String before) throws InterruptedException {
        for (int i = 0; i < 500 && before.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Resolves the id by name through ResourceUtil and fails with that id if the view is absent;
     * the unchecked cast lets callers assign straight to EditText or Button.
     */
    private static <T> T view(Activity a, String id) {
        @SuppressWarnings("unchecked")
        T v = (T) a.findViewById(ResourceUtil.getResourceId(a, id, "id"));
        assertNotNull(id, v);
        return v;
    }

    @Test
    public void phoneIsBoundOnlyWithANumberAndTheCodeSentToIt() throws Exception {
        CachedLoginUser user = LoginSession.InstanceHolder.instance.getLoginUser();
        Intent intent = new Intent(app, BindPhoneActivity.class)
                .putExtra(BindPhoneActivity.BUNDLE_KEY_USER, AccountInfo.fromResponse(user));
        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        EditText phone = view(bind, "edtPhoneNo");
        EditText code = view(bind, "edtVerifycode");
        Button getCode = view(bind, "btnGetVerifycode");
        Button submit = view(bind, "btnSubmit");
        String number = "13800138000";

        // 空号码：本地提示，不向服务器要验证码
        getCode.performClick();
        assertEquals(app.getString(ResourceUtil.getResourceId(app, "bdp_error_empty_phone_no", "string")),
                ShadowToast.getTextOfLatestToast());
        // The server holds no code for the number, so no request went out.
        assertNull(server.acts().smsCode(number));

        phone.setText(number);
        getCode.performClick();
        // Polls up to 500 rounds until the server records a code for the number.
        for (int i = 0; i < 500 && server.acts().smsCode(number) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        String sent = server.acts().smsCode(number);
        assertNotNull(sent);
        // Submit stays disabled while the code field is empty.
        assertFalse(submit.isEnabled());

        // 错误的验证码：服务器拒绝，提示其说明，不绑定
        code.setText(sent.equals("000000") ? "111111" : "000000");
        assertTrue(submit.isEnabled());
        String before = String.valueOf(ShadowToast.getTextOfLatestToast());
        submit.performClick();
        idleUntilToast(before);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // hasPhoneNum is still false and the activity is still open: a rejected code binds
        // nothing.
        assertFalse(LoginSession.InstanceHolder.instance.getLoginUser().hasPhoneNum);
        assertFalse(bind.isFinishing());

        code.setText(sent);
        submit.performClick();
        // Polls until the result code reaches 0, the success value this test expects.
        for (int i = 0; i < 500 && resultCode(bind) != 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(0, resultCode(bind));
        assertTrue(LoginSession.InstanceHolder.instance.getLoginUser().hasPhoneNum);
    }

    private static int resultCode(Activity activity) {
        // Reads the callback code from the result intent and falls back to 1 while no such extra
        // is set, so the poll above can't pass early.
        return shadowOf(activity).getResultIntent().getIntExtra("intent_key_callback_result_code", 1);
    }
}
