/*
 * Cancel button of the forbidden-account dialog: it dismisses the dialog and moves to the login
 * page for the configured password-login type, unless that value is empty.
 */
package com.baidu.platformsdk.login;

import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.widget.ConfirmDialog;

final class ForbiddenCancelListener implements View.OnClickListener {
    final ConfirmDialog dialog;
    final AutoLoginController controller;

    ForbiddenCancelListener(AutoLoginController controller, ConfirmDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        String loginType = FeatureFlags.DefaultHolder.instance.pwdLoginValue;
        // An empty type leaves the controller on its current page.
        if(!TextUtils.isEmpty(loginType)) {
            controller.navigateTo(LoginPage.create(controller.manager, loginType), null);
        }
    }
}
