/*
 * Handles the Bean91 password dialog. Forgot-password opens a web page at the stored link;
 * entering a password hides the dialog and starts a password check whose result goes to
 * Bean91PwdCallback.
 */
package com.baidu.platformsdk.pay.channel.balance;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.utils.ResourceUtils;

final class Bean91PasswordListener implements PasswordListener {

    final Bean91Pay pay;

    Bean91PasswordListener(Bean91Pay outer) {
        pay = outer;
    }

    @Override
    public final void onForgotPassword() {
        // findPwdUrl is filled only by Bean91FindPwdCallback, after its lookup succeeds.
        WebActivity.show(pay.controller.manager.activity, 
                ResourceUtils.getStringResource(pay.controller.getAppContext(), "bdp_account_login_find_pass"), 
                pay.findPwdUrl);
    }

    @Override
    public final void onPasswordInput(String password) {
        if (pay.controller.passwordDialog != null) {
            pay.controller.passwordDialog.dismiss();
        }

        pay.controller.showLoadingTips();
        Bean91PwdCallback callback = new Bean91PwdCallback(pay);
        // A false return ends the attempt here: loading is hidden, the password dialog is shown
        // again and a request-failure toast appears.
        if (!PayHelper.checkPassword(pay.context.activity, password, callback)) {
            pay.controller.hideLoading();
            pay.controller.showPasswordDialog();
            PayTextStyler.showStringToast(pay.controller.getAppContext(), "bdp_paycenter_tips_request_fali");
        }
    }
}
