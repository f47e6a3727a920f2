/*
 * Wraps a soft-input listener so each visibility change is reposted onto the page's main handler
 * and passed on there; a null inner listener makes it a no-op.
 */
package com.baidu.platformsdk.pay.dialog;

import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.utils.Logger;

public final class SoftInputListener implements ScreenSizeObRelativeLayout.OnInputSoftModeListener {
    final ScreenSizeObRelativeLayout.OnInputSoftModeListener listener;
    final PayBasePage page;

    public SoftInputListener(PayBasePage page,
                              ScreenSizeObRelativeLayout.OnInputSoftModeListener listener) {
        this.page = page;
        this.listener = listener;
    }

    public final void onSoftModeChanged(final boolean visible) {
        Logger.logCall();
        // The callback runs later on the main looper, not inside this call; mainHandler comes from
        // the PayBasePage constructor.
        page.mainHandler.post(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onSoftModeChanged(visible);
            }
        });
    }
}
