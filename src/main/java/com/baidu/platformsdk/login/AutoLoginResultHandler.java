/*
 * Reacts to the result of an automatic fetch or bind request, after TimedCallback has held it back
 * to at least one second. On success it records log events, registers the uid with StatService for
 * guests, and closes the flow for account type 0. Code 95 shows the forbidden-account helper, and
 * 80030 shows a confirm dialog naming the passport. Any other failure restarts startAutoLogin and
 * shows a toast.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.a.ui.AccountForbiddenHelper;
import com.baidu.platformsdk.a.ui.DialogCallback;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;

public final class AutoLoginResultHandler extends AutoLoginController.TimedCallback {

    final Passport passport;
    final AutoLoginController controller;

    public AutoLoginResultHandler (AutoLoginController controller, Passport passport) {
        // TimedCallback is an inner class of AutoLoginController, so its constructor needs an
        // enclosing instance; this qualified super call supplies the controller.
        controller.super();
        this.controller = controller;
        this.passport = passport;
    }

    @Override
    protected final void onResult (int code, String message) {
        if (code == 0) {

            LogStore.forContext(controller.manager.activity).record("autologin_success");

            // Only type 0 records the extra event; other types fall through with nothing recorded.
            switch(passport.account.type) {
                case 0:
                    LogStore.forContext(controller.manager.activity).record("autologin_baidu_success");
                    break;
            }

            if(passport.guest) {
                LogStore.forContext(controller.manager.activity).record("autologin_guest_success");
                StatService.setUserId(controller.manager.activity, passport.account.uid);
            }
            // Only accounts of token type 0 finish the flow here; success with other types is logged
            // but the screen stays open.
            if(passport.account.type == 0){
                controller.finishWithResult(code, message);
            }

        } else {
            if (code == 95) {
                AccountForbiddenHelper.showAccountForbidden(controller.manager.activity, message, new DialogCallback() {
                    @Override
                    public void onCallback() {
                        // When the helper's dialog closes, the flow moves to the login page for
                        // the configured password-login type, or stays put if that value is empty.
                        String loginType = FeatureFlags.DefaultHolder.instance.pwdLoginValue;
                        if(!TextUtils.isEmpty(loginType)) {
                            controller.navigateTo(LoginPage.create(controller.manager, loginType), null);
                        }
                    }
                });
            } else if(code == 80030) {
                Activity context = controller.manager.activity;
                String accountName = passport.name;
                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                confirmDialog.setContent(ResourceUtils.getFormattedString(context, "bdp_account_forbidden", accountName));
                String dialogButtonLeft = ResourceUtils.getStringResource(context, "bdp_account_forbidden_cancle");
                // Both buttons dismiss the dialog and then open the login page; the right one
                // first tries to open a contact page.
                confirmDialog.setButtonA(dialogButtonLeft, new ForbiddenCancelListener(controller, confirmDialog));
                String dialogButtonRight = ResourceUtils.getStringResource(context, "bdp_account_forbidden_connect");
                confirmDialog.setButtonB(dialogButtonRight, new ForbiddenConnectListener(controller, confirmDialog, context));
                confirmDialog.show();
            } else {
                controller.startAutoLogin();

                // An empty or null message falls back to the generic auto-login failure string.
                if(TextUtils.isEmpty(message)) {
                    ToastUtil.show(controller.getAppContext(), ResourceUtil.getResourceId(controller.getAppContext(), "bdp_account_autologin_fail", "string"));
                } else {
                    ToastUtil.show(controller.getAppContext(), message);
                }
            }
        }
    }
}
