/*
 * Drives the forced-close dialog end to end. It first writes the game activity into BDGameSDK's
 * private static field by reflection, then shows the dialog, clicks its close button and checks
 * what teardown left behind. A temporary SecurityManager turns the System.exit call into a
 * SecurityException that carries the exit status. The finally block restores both that manager and
 * the reflected field, so later tests see the earlier state.
 */
package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Process;
import android.view.View;

import com.baidu.gamesdk.bridge.ResourceHolder;
import com.baidu.platformsdk.resource.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.security.Permission;

/**
 * forceCloseDialog: the dialog opens, and its button ends the game through destroy, killProcess and
 * System.exit (blocked here by a SecurityManager so the test JVM lives on).
 */
@RunWith(RobolectricTestRunner.class)
public class ForceCloseDialogTest {

    @Test
    @SuppressWarnings("removal")
    public void buttonEndsTheGameThroughDestroy() throws Exception {
        BDGameSDK.initApplication(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // the dialog opens only after init has stored the game's activity
        Field stored = BDGameSDK.class.getDeclaredField("activity");
        stored.setAccessible(true);
        // Keeps the field's earlier value so the finally block can put it back; the field is
        // static, so get and set take null as their target.
        Object before = stored.get(null);
        stored.set(null, game);
        // Registers a handler so the later assertNull shows that destroy cleared a handler that
        // had really been set.
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
            }
        });
        // Saved before the try so the finally block can reinstate it even when a dialog assertion
        // fails.
        SecurityManager saved = System.getSecurityManager();
        try {
            BDGameSDK.forceCloseDialog(game);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            View button = dialog.findViewById(ResourceUtil.getResourceId(game, "close_btn", "id"));
            assertEquals(View.VISIBLE, button.getVisibility());

            // checkPermission accepts every permission, so checkExit is the only check that
            // throws, and its message carries the status; restoring the saved manager in finally
            // relies on this as well.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }

                @Override
                public void checkPermission(Permission perm) {
                }
            });
            try {
                button.performClick();
                // Reached only when the click returns normally, meaning System.exit was never
                // called.
                fail("the button did not reach System.exit");
            } catch (SecurityException e) {
                // A status of 0 in the message shows the button exits with a normal status.
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            System.setSecurityManager(saved);
            stored.set(null, before);
        }
        // destroy dropped the session-invalid listener; the game's activity finished and the process was killed
        assertNull(ResourceHolder.holder.instance.sessionInvalidHandler);
        assertTrue(game.isFinishing());
        // ShadowProcess records the pid given to killProcess instead of ending the JVM, so the
        // kill can be checked here.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
