/*
 * Clicking it behaves the same as AutoLoginSkipListener: it sets the password-login value to "0",
 * opens the login page for that type and sets the controller's stopped flag. The flag ends the dot
 * animation and makes pending auto-login tasks return early.
 */
package com.baidu.platformsdk.login;

import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.config.FeatureFlags;

public final class AutoLoginSkipListener2 implements View.OnClickListener {

    final AutoLoginController controller;

    public AutoLoginSkipListener2 (AutoLoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        FeatureFlags.DefaultHolder.instance.pwdLoginValue = "0";
        String loginType = FeatureFlags.DefaultHolder.instance.pwdLoginValue;
        if(!TextUtils.isEmpty(loginType)) {
            controller.navigateTo(LoginPage.create(controller.manager, loginType), null);
        }
        controller.stopped = true;
    }
}
