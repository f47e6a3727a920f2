/*
 * Skips automatic login when clicked. It sets the password-login value to "0" and opens the login
 * page for that type. It also sets stopped, so pending auto-login tasks and the dot animation end.
 */
package com.baidu.platformsdk.login;

import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.config.FeatureFlags;

public final class AutoLoginSkipListener implements View.OnClickListener {

    final AutoLoginController controller;

    public AutoLoginSkipListener (AutoLoginController controller) {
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
