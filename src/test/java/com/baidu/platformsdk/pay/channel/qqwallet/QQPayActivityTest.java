/*
 * Registers a receiver for QQ_PAY_RESULT_ACTION on the application, then launches QQPayActivity
 * with a VIEW intent built from the qwallet scheme and each test query. It idles the main looper
 * and reads the status from the newest broadcast. Results build up in one list per test instance,
 * and returnFromQQ reads only the last entry. QQWalletChannel.qqAppId is static: a test sets it to
 * mark an order in progress, and tearDown clears it so no value carries over.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.baidu.platformsdk.pay.result.PayResultStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** QQ's return to the app (qwallet<package>://...) mapped to the pay status the waiting channel gets. */
@RunWith(RobolectricTestRunner.class)
public class QQPayActivityTest {
    /**
     * The status extra of each broadcast, in order of arrival.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getSerializableExtra(QQPayActivity.QQ_PAY_RESULT_STATUS));
            }
        }, new IntentFilter(QQPayActivity.QQ_PAY_RESULT_ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        // Resets the static so a test that never sets it, such as
        // aReturnWithoutAnOrderInProgressFails, sees it unset whatever the test order.
        QQWalletChannel.qqAppId = null;
    }

    /** The status the channel hears after QQ returns with this query. */
    private Object returnFromQQ(String query) {
        Application app = RuntimeEnvironment.getApplication();
        Intent back = new Intent(Intent.ACTION_VIEW,
                Uri.parse("qwallet" + app.getPackageName() + "://pay" + query));
        // setup takes the activity through create, start and resume, so it handles the intent as
        // it launches.
        Robolectric.buildActivity(QQPayActivity.class, back).setup();
        ShadowLooper.idleMainLooper();
        // If no broadcast arrived, this throws IndexOutOfBoundsException, so a return that reports
        // nothing fails the test.
        return results.get(results.size() - 1);
    }

    @Test
    public void qqResultCodesMapToPayStatuses() {
        // A set app id is what marks an order as in progress.
        QQWalletChannel.qqAppId = "qq-app-1";
        assertEquals(PayResultStatus.success, returnFromQQ("?retCode=0"));
        assertEquals(PayResultStatus.cancel, returnFromQQ("?retCode=-1"));
        assertEquals(PayResultStatus.fail, returnFromQQ("?retCode=-101&retMsg=fail"));
        assertEquals(PayResultStatus.submit, returnFromQQ("?retCode=7"));
        // a return without a result is not a payment
        assertEquals(PayResultStatus.cancel, returnFromQQ(""));
    }

    @Test
    public void aReturnWithoutAnOrderInProgressFails() {
        // qqAppId is unset here, so even retCode 0 is reported as a failure.
        assertEquals(PayResultStatus.fail, returnFromQQ("?retCode=0"));
    }
}
