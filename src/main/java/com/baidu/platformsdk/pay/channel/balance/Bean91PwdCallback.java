/*
 * Handles the password check result. Code 0 goes on to payWithBalance; otherwise the password
 * dialog is shown again, with a wrong-password toast for codes isSuccessCode accepts or a
 * network-error toast for the rest.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;

final class Bean91PwdCallback implements ICallback {

    final Bean91Pay pay;

    Bean91PwdCallback(Bean91Pay outer) {
        pay = outer;
    }

    @Override
    public final void onCallback(int resultCode, String message, Object data) {
        pay.controller.hideLoading();

        if (resultCode == 0) {
            pay.payWithBalance();
        } else {
			pay.controller.showPasswordDialog();
            if (PayResultCodes.isSuccessCode(resultCode)) {
                PayTextStyler.showStringToast(pay.controller.getAppContext(), "bdp_paycenter_tips_pwd_error");
            } else {
                // After a network error the typed password is put back into the input so it need
                // not be retyped; the dialog, its stored text and its field are each checked
                // first.
                if (pay.controller.passwordDialog != null && !TextUtils.isEmpty(pay.controller.passwordDialog.pwd) &&
                        pay.controller.passwordDialog.pwdInput != null) {
                    pay.controller.passwordDialog.pwdInput.setText(pay.controller.passwordDialog.pwd);
                }
                PayTextStyler.showStringToast(pay.controller.getAppContext(), "bdp_paycenter_tip_payment_network_error");
            }
        }
    }
}
