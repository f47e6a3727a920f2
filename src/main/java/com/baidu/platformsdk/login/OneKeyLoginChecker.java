/*
 * Receives the answer to the one-key login availability check started by
 * AutoLoginController.startAutoLogin. When one-key login is enabled, it logs the result, hides the
 * auto-login body and shows a OneKeyLoginDialog with the phone number from the result. Otherwise
 * it logs the failure and moves to the password login page, and this includes an available answer
 * whose enable flag is false. All view work is posted to the main looper.
 */
package com.baidu.platformsdk.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.widget.OneKeyLoginDialog;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;

final class OneKeyLoginChecker extends OneKeyLoginCallback {

    final AutoLoginController controller;

    OneKeyLoginChecker(AutoLoginController controller) {
        this.controller = controller;
    }

    @Override
    public void available(final OneKeyLoginResult result) {
        // An answer with enable false is handled exactly like an unavailable one.
        if(!result.enable) {
            unAvailable(result);
        } else {
            LogStore.forContext(controller.manager.activity).record("one_key_login_avail_check_suc", result.getResultCode() + "_" + result.getResultMsg());

            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper so the dialog is built and the view hidden on the UI
            // thread, whatever thread delivers this callback.
            handler.post(new Runnable() {
                @Override
                public void run () {
                    final String sign = result.sign;

                    final OneKeyLoginDialog dialog = new OneKeyLoginDialog(controller.manager.activity, sign, controller);
                    // Button A leaves one-key login: it logs the click, opens the password login
                    // page when a type is set, and dismisses the dialog in every case.
                    dialog.setButtonA(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogStore.forContext(controller.manager.activity).record("one_key_login_other_clik");

                            String loginType = FeatureFlags.DefaultHolder.instance.pwdLoginValue;
                            if(!TextUtils.isEmpty(loginType)) {
                                controller.navigateTo(LoginPage.create(controller.manager, loginType), null);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setText(result.encryptPhoneNum);
                    controller.autoLoginBody.setVisibility(View.GONE);
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void unAvailable(OneKeyLoginResult result) {

        LogStore.forContext(controller.manager.activity).record("one_key_login_avail_check_fail", result.getResultCode() + "_" + result.getResultMsg());

        StringBuilder sb = new StringBuilder();
        sb.append(result.getResultCode()).append("  ").append(result.getResultMsg());
        Logger.flush();

        // Navigation goes through the main looper, and an empty type leaves the screen unchanged.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run () {
                String loginType = FeatureFlags.DefaultHolder.instance.pwdLoginValue;
                if(!TextUtils.isEmpty(loginType)) {
                    controller.navigateTo(LoginPage.create(controller.manager, loginType), null);
                }
            }
        });
    }
}
