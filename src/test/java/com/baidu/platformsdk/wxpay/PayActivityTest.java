/*
 * Checks PayActivity, which relays a payment to the plugin app's ProxyActivity and turns the
 * plugin's answer into a single result code for the game. PayActivity.pay starts the Activity from
 * the game's Activity; the test takes that Intent, builds the Activity from it, lets it start the
 * plugin for a result, then feeds back a result. Every path must finish the Activity after one
 * call to the callback.
 */
package com.baidu.platformsdk.wxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat pay through the plugin app: PayActivity hands the order parameters to the plugin's ProxyActivity and turns
 * its answer into the pay result (0 paid, 2 and 3 as given, anything else 1; no answer at all 2, no parameters 1).
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * Result codes in arrival order, kept across the calls made in one test, so the helpers read
     * the last entry.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    private final PayCallback callback = new PayCallback() {
        @Override
        public void onResult(int resultCode, String resultDesc) {
            results.add(resultCode);
        }
    };

    /** Starts PayActivity the way the WeChat channel does and returns it after it has opened the plugin */
    private PayActivity startPay(String params) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // pay only starts PayActivity; the Intent it recorded is the one PayActivity is later
        // built with, so the params and the callback travel by that route.
        PayActivity.pay(game, params, callback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        return controller.get();
    }

    private int pluginAnswers(Intent data) {
        PayActivity pay = startPay("orderid=1&amount=100");
        Intent plugin = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals("com.baidu.gameplugin.ProxyActivity", plugin.getComponent().getClassName());
        assertEquals("orderid=1&amount=100", plugin.getStringExtra("params"));
        // The plugin always answers RESULT_OK here; the outcome comes from the extras in data
        // alone.
        shadowOf(pay).receiveResult(plugin, Activity.RESULT_OK, data);
        assertTrue(pay.isFinishing());
        return results.get(results.size() - 1);
    }

    private static Intent answer(int code) {
        // resultCode and resultDes are the extras read from the plugin's answer; resultDes does
        // not decide the outcome.
        return new Intent().putExtra("resultCode", code).putExtra("resultDes", "x");
    }

    @Test
    public void pluginAnswerBecomesPayResult() {
        assertEquals(0, pluginAnswers(answer(0)));
        assertEquals(3, pluginAnswers(answer(3)));
        // Codes 0 and 3 pass through as they are, 7 is unknown and becomes 1, an answer without
        // resultCode also becomes 1, and a null answer becomes 2.
        assertEquals(1, pluginAnswers(answer(7)));
        assertEquals(1, pluginAnswers(new Intent()));
        assertEquals(2, pluginAnswers(null));
    }

    @Test
    public void missingParametersFailWithoutOpeningPlugin() {
        // An empty params string fails with 1 in onCreate, before any plugin launch.
        PayActivity pay = startPay("");
        assertEquals(1, results.size());
        assertEquals(1, (int) results.get(0));
        assertTrue(pay.isFinishing());
        // Every started Activity is drained, and none of them may belong to the plugin package.
        for (Intent started; (started = shadowOf(pay).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null
                    || !"com.baidu.gameplugin".equals(started.getComponent().getPackageName()));
        }
    }
}
