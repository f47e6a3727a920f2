/*
 * Routes platform callbacks and view requests: onResult hands each CallbackResult to its own
 * dispatch, while handleViewRequest turns a numeric function code into a view that is launched
 * through the shared PlatformManager's container launcher.
 */
package com.baidu.platform.event;

import com.baidu.platform.CallbackResult;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.callback.ResultCallback;
import com.baidu.platform.container.ErrorType;
import com.baidu.platform.container.ViewType;

public final class EventHandler implements ResultCallback
{
    public static void dispatchType(final ErrorType errorType) {
        // None of the types is handled here.
        switch (errorType) {
            default:
                break;
        }
    }
    
    /**
     * Code 10001 opens the float view and 10002 opens the announce view; any other code launches
     * nothing.
     */
    public static void handleViewRequest(final int functionCode) {
        if (functionCode == 10001) {
            PlatformManager.getInstance().containerLauncher.launchView(ViewType.VT_FloatView);
        }
        else if (functionCode == 10002) {
            PlatformManager.getInstance().containerLauncher.launchView(ViewType.VT_AnnounceView);
        }
    }
    
    @Override
    public final void onResult(final CallbackResult callbackResult) {
        callbackResult.dispatch();
    }
}
