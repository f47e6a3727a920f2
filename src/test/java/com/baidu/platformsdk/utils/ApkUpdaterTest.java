/*
 * Feeds answers to the update query straight into ApkUpdater.UpdateCallback and looks at the
 * dialog it leaves behind. A model that offers a forced update must show an AppUpdateDialog with
 * its install button and no close button. A refused offer, an error code or a missing model must
 * leave no dialog at all, and Robolectric starts every test without a recorded dialog.
 */
package com.baidu.platformsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.widget.AppUpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * queryGameUpdateInfo's answer: an update offer opens the update dialog (a forced one cannot be closed);
 * an error or an answer without data shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {

    /**
     * Every model has a file size of 1536 bytes, which the forced test expects to see on screen as
     * 1.50K, that is 1536 / 1024 = 1.5 written with two decimals.
     */
    private static GameUpdateModel model(String update, String force) {
        GameUpdateModel m = new GameUpdateModel();
        m.setUpdate(update);
        m.setForce(force);
        m.setFilesize("1536");
        m.setDownloadUrl("http://127.0.0.1:1/game.apk");
        return m;
    }

    @Test
    public void forcedUpdateShowsDialogWithoutClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Code 0 with update "1" and force "1" is the forced offer; the callback runs on the
        // calling thread, so the dialog can be looked up right away.
        new ApkUpdater.UpdateCallback(activity).onCallback(0, "", model("1", "1"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppUpdateDialog);
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(ResourceUtil.getResourceId(activity, "content_txt", "id"));
        assertTrue(content.getText().toString().contains("1.50K"));
        assertEquals(View.GONE, dialog.findViewById(
                ResourceUtil.getResourceId(activity, "bdp_dialog_app_update_close", "id")).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(
                ResourceUtil.getResourceId(activity, "install_btn", "id")).getVisibility());
    }

    @Test
    public void noOfferOrErrorShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each of these three answers has to end without a dialog: no offer, an error code of -1
        // with a null model, and success with a null model.
        new ApkUpdater.UpdateCallback(activity).onCallback(0, "", model("0", "0"));
        new ApkUpdater.UpdateCallback(activity).onCallback(-1, "network error", null);
        new ApkUpdater.UpdateCallback(activity).onCallback(0, "", null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
