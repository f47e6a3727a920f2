/*
 * Receives the find-password link and, on result code 0, stores it on the flow and enables the
 * option in the password dialog if one exists.
 */
package com.baidu.platformsdk.pay.channel.balance;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.utils.Logger;

final class Bean91FindPwdCallback implements ICallback {

    final Bean91Pay pay;

    Bean91FindPwdCallback(Bean91Pay outer) {
        pay = outer;
    }

    @Override
    public final void onCallback(int resultCode, String content, Object data) {
        // The cast runs before the result check, so data must be a String or null even on failure.
        String url = (String)data;
        Logger.trace();
        if (resultCode == 0) {
            pay.findPwdUrl = url;
            if (pay.controller.passwordDialog != null) {
                pay.controller.passwordDialog.setFindPwdEnabled(true);
            }
        }
    }
}
