/*
 * Completes an automatic login from a cached user when run. It records log events and registers
 * the uid with StatService for guests. For credentials of type 0 it also logs the user into
 * ProtocolContext and finishes the flow with code 0.
 */
package com.baidu.platformsdk.login;

import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.utils.LogStore;

public final class AutoLoginSuccessTask implements Runnable {

    final CachedLoginUser cachedUser;
    final AutoLoginController controller;

    public AutoLoginSuccessTask (AutoLoginController controller, CachedLoginUser user) {
        this.controller = controller;
        this.cachedUser = user;
    }

    @Override
    public void run () {
        // Shares the stopped flag with AutoLoginTask and the skip listeners, so it does nothing if
        // any of them ran first, and setting it here blocks them in turn.
        if (controller.stopped) {
            return;
        }

        controller.stopped = true;

        LogStore.forContext(controller.manager.activity).record("autologin_success");

        switch(cachedUser.credentials.type) {
            case 0:
                LogStore.forContext(controller.manager.activity).record("autologin_baidu_success");
                break;
        }

        if(cachedUser.guest) {
            LogStore.forContext(controller.manager.activity).record("autologin_guest_success");
            StatService.setUserId(controller.manager.activity, cachedUser.credentials.uid);
        }
        // Only token type 0 registers the session with ProtocolContext and closes the flow; other types
        // are only logged.
        if(cachedUser.credentials.type == 0){
            ProtocolContext.getInstance().login(controller.manager.activity, cachedUser);
            controller.finishWithResult(0, "");
        }

    }

}
