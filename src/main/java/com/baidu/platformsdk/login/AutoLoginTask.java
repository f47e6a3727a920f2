/*
 * Starts the server request for an automatic login and passes its result to a TimedCallback, which
 * delays delivery to at least one second after that callback was made.
 */
package com.baidu.platformsdk.login;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.AccountApi;

public final class AutoLoginTask implements Runnable {

    private final Passport passport;
    private final AutoLoginController.TimedCallback callback;
    final AutoLoginController controller;

    public AutoLoginTask (AutoLoginController controller, Passport passport, AutoLoginController.TimedCallback callback) {
        this.controller = controller;
        this.passport = passport;
        this.callback = callback;
    }

    @Override
    public void run () {
        // The check-and-set on stopped lets only the first task or skip listener go on.
        if (controller.stopped) {
            return;
        }

        controller.stopped = true;

        ICallback<Object> bindCallback = new ICallback<Object>() {
            @Override
            public void onCallback(int code, String message, Object data) {
                callback.deliverResult(code, message, data);
            }
        };

        // Guests fetch their account; others bind passport.localName to the account. The returned
        // handle is kept so release can cancel it.
        if (passport.guest) {
            controller.pendingRequest =
                    AccountApi.startFetchAccount(controller.getAppContext(), passport.account, bindCallback);
        } else {
            controller.pendingRequest = AccountApi.startBindAccount(
                    controller.getAppContext(), passport.localName, passport.account, bindCallback);
        }
    }
}
