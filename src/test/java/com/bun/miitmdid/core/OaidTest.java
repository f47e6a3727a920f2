/*
 * Checks when init fills BDGameSDK.oaid, by running the SDK against the local platform server
 * under two different ANDROID_ID settings. Each test starts a server, calls initApplication and
 * clears oaid first, then destroys the SDK and stops the server afterwards. oaid is read right
 * after init returns, without idling the looper.
 */
package com.bun.miitmdid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platformserver.GameStage;
import platformserver.PlatformServer;

/** BDGameSDK.oaid is filled at init only when the device's identifier service reports support. */
@RunWith(RobolectricTestRunner.class)
public class OaidTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = GameStage.start();
        BDGameSDK.initApplication(app);
        // oaid is a static field, so it is cleared here; otherwise a value left over from an
        // earlier test could pass the non-empty check.
        BDGameSDK.oaid = "";
    }

    @After
    public void tearDown() {
        BDGameSDK.destroy();
        GameStage.stop(server);
    }

    private void initOnDeviceWithAndroidId(String androidId) {
        // ANDROID_ID is written to the secure settings before init, which reads it while the new
        // Activity's init runs.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BDGameSDK.init(game, GameStage.setting(), new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
            }
        });
    }

    @Test
    public void oaidIsFilledOnlyWhenSupported() {
        initOnDeviceWithAndroidId("");
        // With an empty ANDROID_ID, init leaves oaid as the empty string set in setUp.
        assertEquals("", BDGameSDK.oaid);

        // The same SDK is initialised a second time, now with a non-empty ANDROID_ID, and that run
        // fills oaid.
        initOnDeviceWithAndroidId("5f2c9a61b7e04d13");
        assertFalse(BDGameSDK.oaid.isEmpty());
    }
}
