/*
 * Writes debug lines for key presses and clicks to BottomLogger, and does nothing while that
 * logger is disabled.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * 按键与点击的跟踪日志（BottomLogger 开启时输出）。
 */
public final class ViewEventHelper {

    private ViewEventHelper() {
    }

    public static void onKeyEvent(KeyEvent event) {
        BottomLogger logger = BottomLogger.getInstance();
        // Only key release is logged, so one press gives one line.
        if (logger.isEnabled() && event != null && event.getAction() == KeyEvent.ACTION_UP) {
            logger.logDebug("OnKey:" + KeyEvent.keyCodeToString(event.getKeyCode()));
        }
    }

    public static void onViewClick(View view, Activity activity) {
        BottomLogger logger = BottomLogger.getInstance();
        if (logger.isEnabled()) {
            // Both view and activity must be non-null whenever logging is on.
            logger.logDebug("OnClick view:" + view.getClass().getName() + "; activity:" + activity.getClass().getName());
        }
    }
}
