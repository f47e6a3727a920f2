/*
 * Contact button of the forbidden-account dialog: it dismisses the dialog, asks the system to view
 * a support page, and then moves to the login page for the configured password-login type.
 */
package com.baidu.platformsdk.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.widget.ConfirmDialog;

final class ForbiddenConnectListener implements View.OnClickListener {
    final ConfirmDialog dialog;
    final Context context;
    final AutoLoginController controller;

    ForbiddenConnectListener(AutoLoginController controller, ConfirmDialog dialog, Context context) {
        this.controller = controller;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri url = Uri.parse("https://support.example/contact?_type=wpa&qidian=true");
        intent.setData(url);
        // ActivityNotFoundException is caught so that a device without a viewer for the link still
        // reaches the login page below.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No viewer available; continue to the login page.
        }
        // Navigation happens whether or not the viewer opened, and is skipped when the type is
        // empty.
        String loginType = FeatureFlags.DefaultHolder.instance.pwdLoginValue;
        if(!TextUtils.isEmpty(loginType)) {
            controller.navigateTo(LoginPage.create(controller.manager, loginType), null);
        }
        dialog.dismiss();
    }
}
