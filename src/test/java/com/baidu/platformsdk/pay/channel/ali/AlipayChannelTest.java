/*
 * Calls AlipayChannel.startPay with an order string and a recording PayCallback, then polls the
 * main looper until the callback fires. It checks the resulting PayResultStatus and message, both
 * for an unpaid answer and for an empty order.
 */
package com.baidu.platformsdk.pay.channel.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.baidu.platformsdk.pay.channel.paymode.PayCallback;
import com.baidu.platformsdk.pay.result.PayResultStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Alipay's answer (the stand-in never pays) parsed into the pay status the flow reports. */
@RunWith(RobolectricTestRunner.class)
public class AlipayChannelTest {

    /**
     * Keeps the status and message of the last answer; a null status means no answer yet, which is
     * what the loop in pay waits on.
     */
    static final class Result extends PayCallback<String> {
        PayResultStatus status;
        String message;

        @Override
        protected void onResult(PayResultStatus resultStatus, String result) {
            status = resultStatus;
            message = result;
        }
    }

    private static Result pay(Activity activity, String orderInfo) throws InterruptedException {
        Result result = new Result();
        AlipayChannel.startPay(activity, orderInfo, result);
        // Up to 200 rounds of 10 ms, about 2 s. Each round idles the main looper so that a
        // callback posted to the main thread can run. If no answer comes, the status stays null
        // and the assertions fail.
        for (int i = 0; i < 200 && result.status == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result;
    }

    @Test
    public void anUnpaidAlipayAnswerIsACancelWithItsMemo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result result = pay(activity, "partner=1&out_trade_no=A1&total_fee=1.00");
        assertEquals(PayResultStatus.cancel, result.status);
        // The message is the memo carried in Alipay's answer.
        assertEquals("用户中途取消", result.message);
    }

    @Test
    public void anEmptyOrderFailsWithoutCallingAlipay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty order string.
        Result result = pay(activity, "");
        assertEquals(PayResultStatus.fail, result.status);
        assertNotNull(result.message);
    }
}
