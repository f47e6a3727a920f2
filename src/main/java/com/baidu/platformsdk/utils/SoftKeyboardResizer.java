/*
 * Shrinks an activity's content view while the soft keyboard covers part of the window, and
 * restores it afterwards. A global layout listener compares the visible window frame with the root
 * view height. When they differ, it posts a LayoutResizeTask 300 ms later to set the content
 * height to the visible height. When they match again, it sets the height back to the root height.
 * The listener and the task share usableHeight, which marks the shrunk state, and
 * lastLayoutChangeTime, which blocks a new shrink for 600 ms after a restore.
 */
package com.baidu.platformsdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Use {@link #assistActivity(android.app.Activity)} to assist activity.
 */
@SuppressLint("NewApi")
public final class SoftKeyboardResizer {

    public static void assistActivity(Activity activity) {
        // On API levels 9 and 10 nothing is installed.
        if (Build.VERSION.SDK_INT == 9 || Build.VERSION.SDK_INT == 10) {
            return;
        }
        // The instance is not stored here; the listener it registers keeps it reachable.
        new SoftKeyboardResizer(activity);
    }

    View contentView;
    FrameLayout.LayoutParams contentLayoutParams;
    int usableHeight;
    long lastLayoutChangeTime;

    private SoftKeyboardResizer(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = frameLayout.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        // Height of the window area not covered by system windows such as the
                        // keyboard.
                        int visibleHeight = r.bottom - r.top;
                        int realHeight = contentView.getRootView().getHeight();
                        if (realHeight - visibleHeight != 0) {
                            // A shrink is scheduled only while the view is not yet shrunk and at
                            // least 600 ms have passed since the last restore; a change 400 ms
                            // after a restore is ignored.
                            if (usableHeight == 0 && System.currentTimeMillis() - lastLayoutChangeTime > 600) {
                                contentView.postDelayed(new LayoutResizeTask(SoftKeyboardResizer.this, visibleHeight), 300);
                            }
                            return;
                        }
                        // Equal heights mean the keyboard is gone, so a shrunk view returns to the
                        // full root height and the restore time is recorded for the 600 ms guard.
                        if (usableHeight > 0) {
                            contentLayoutParams.height = realHeight;
                            usableHeight = 0;
                            contentView.requestLayout();
                            lastLayoutChangeTime = System.currentTimeMillis();

                        }
                    }
                }
        );
        // The cast holds because the parent is the FrameLayout found above.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }
}
