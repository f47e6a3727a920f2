/*
 * Checks the two shared dialogs on an Activity that is set up again before each test.
 * LoadingDialog keeps a count of shows against hides and closes only when the count drops back to
 * zero, never letting it go below zero. ConfirmDialog shows a button only when that button has
 * been given both a label and a click listener.
 */
package com.baidu.platformsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared dialogs: the loading dialog stays up until every show has been matched by a hide; a confirm dialog shows
 * a button only when it has both a text and a listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadingDialogCountsShowsAndHides() {
        LoadingDialog dialog = new LoadingDialog(activity);
        // Two shows are queued; a null text keeps the dialog's current text, and the second call
        // sets it.
        dialog.loadStatusShow(null);
        dialog.loadStatusShow("登录中");
        assertTrue(dialog.isShowing());
        TextView des = dialog.findViewById(ResourceUtil.getResourceId(activity, "txtDes", "id"));
        assertEquals("登录中", des.getText().toString());

        dialog.loadStatusHide();
        // One hide against two shows leaves the count at 1, so the dialog is still up.
        assertTrue(dialog.isShowing());
        dialog.loadStatusHide();
        assertFalse(dialog.isShowing());

        dialog.loadStatusHide(); // an extra hide does not leave a debt
        // Had the extra hide taken the count to -1, this show would only bring it back to 0 and
        // the dialog would stay closed; it opens, so the count stopped at zero.
        dialog.loadStatusShow(0);
        assertTrue(dialog.isShowing());
        // The int overload takes a string resource id, and with 0 the text falls back to the
        // bdp_dialog_loading string.
        assertEquals(activity.getString(ResourceUtil.getResourceId(activity, "bdp_dialog_loading", "string")),
                des.getText().toString());
    }

    @Test
    public void confirmDialogShowsButtonsWithTextAndListener() {
        final AtomicInteger clicks = new AtomicInteger();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setButtonA("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.incrementAndGet();
            }
        });
        // Button B has a label but a null listener, so it is hidden; button A has both and stays
        // visible.
        dialog.setButtonB("确定", null);
        dialog.show();

        Button a = dialog.findViewById(ResourceUtil.getResourceId(activity, "btnA", "id"));
        Button b = dialog.findViewById(ResourceUtil.getResourceId(activity, "btnB", "id"));
        assertEquals(View.VISIBLE, a.getVisibility());
        assertEquals("取消", a.getText().toString());
        assertEquals(View.GONE, b.getVisibility());
        // Clicking A runs the listener that was passed in exactly once, counted in clicks.
        a.performClick();
        assertEquals(1, clicks.get());
    }
}
