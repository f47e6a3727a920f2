/*
 * Runs GameExitHelper.exitGame against PlatformServer on a local port and waits for the
 * ExitAdsDialog. The server's act 202 answer fills the dialog's game name and leaves PreviousTag
 * in PrefsStore. Clicking btnA must call the game's exit callback exactly once.
 */
package com.baidu.platformsdk.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.resource.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import platformserver.PlatformServer;

/** gameExit: exit content from the server (act 202) in the exit dialog; "exit" there tells the game. */
@RunWith(RobolectricTestRunner.class)
public class GameExitTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer().start();
        AppConfig.setServerUrl(server.baseUrl());
        ProtocolContext.getInstance().appKey = "game-app-key";
        // The session is cleared, so the request starts without one left by another test.
        ProtocolContext.getInstance().setSession(null);
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.setServerUrl(null);
        ProtocolContext.getInstance().setSession(null);
    }

    @Test
    public void serverExitContentIsShownAndExitTellsTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] exits = {0};
        // lastExitClick is reset so a value left by another test does not carry into this call.
        GameExitHelper.lastExitClick = 0;
        GameExitHelper.exitGame(activity, () -> exits[0]++);
        // The dialog appears only after the server answer is handled on the main looper. The loop
        // idles it every 20 ms, at most 1000 times, until an ExitAdsDialog is the latest dialog.
        for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof ExitAdsDialog); i++) { // up to 20 s
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitAdsDialog);
        TextView name = dialog.findViewById(ResourceUtil.getResourceId(activity, "game_name", "id"));
        assertEquals("示例游戏一", name.getText().toString());
        assertEquals("0", PrefsStore.getInstance(activity).getString("PreviousTag")); // sent back as PreviousTag next time

        // One click on btnA must run the lambda once, raising exits to 1.
        dialog.findViewById(ResourceUtil.getResourceId(activity, "btnA", "id")).performClick();
        assertEquals(1, exits[0]);
    }
}
