/*
 * Receives the callback for a wallet payment, maps the response code to a PayResultStatus, and
 * broadcasts the status and message within the app package to QQWalletChannel's receiver before
 * finishing. It depends on the static QQWalletChannel.qqAppId, which the order step sets before
 * this activity is reached. When that id is empty it skips the handle and reports fail straight
 * away. Each path ends in sendResult, which both broadcasts and finishes.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.result.PayResultStatus;

public class QQPayActivity extends Activity implements com.b.c.a.a.b {

    /**
     * QQWalletChannel's receiver filters on this action, so the two must stay equal.
     */
    public static final String QQ_PAY_RESULT_ACTION = "com.baidu.bdgame.sdk.qq.action";

    public static final String QQ_PAY_RESULT_STATUS = "RESULT_STATUS";

    public static final String QQ_PAY_RESULT_DES = "RESULT_STATUS_DES";

    private com.b.c.a.a.a api;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the app id set by the order step there is no API handle to route the
        // callback, so report failure at once.
        if (TextUtils.isEmpty(QQWalletChannel.qqAppId)) {
            sendResult(PayResultStatus.fail, null);
            return;
        }

        // The handle is built from the shared app id and handed the launching intent, with this
        // activity as the callback target.
        api = com.b.c.a.a.c.a(this, QQWalletChannel.qqAppId);
        api.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent current before the handle processes it.
        setIntent(intent);
        api.a(intent, this);
    }

    @Override
    public void onOpenResponse(
            com.b.c.a.b.a.b response) {
        // Submit is the default, so a null response or an unlisted code such as 1 reports submit
        // rather than success or fail.
        PayResultStatus paySt = PayResultStatus.submit;
        if (response != null) {
            switch (response.c) {
                case 0:
                    paySt = PayResultStatus.success;
                    break;
                case -1:
                    paySt = PayResultStatus.cancel;
                    break;
                case -2:
                case -3:
                case -4:
                case -5:
                case -6:
                case -101:
                    paySt = PayResultStatus.fail;
                    break;
                default:
                    break;
            }
        }

        // A null response sends an empty message instead of null.
        sendResult(paySt, response == null ? ""
                : response.d);
    }

    private void sendResult(PayResultStatus status,
                              String message) {
        Intent intent = new Intent();
        // Limiting the broadcast to this package keeps other apps from receiving the result.
        intent.setPackage(getPackageName());
        intent.setAction(QQ_PAY_RESULT_ACTION);
        intent.putExtra(QQ_PAY_RESULT_STATUS, status);
        intent.putExtra(QQ_PAY_RESULT_DES, message);
        sendBroadcast(intent);

        // Finishing here ends the activity after every result, including the early failure in
        // onCreate.
        finish();
    }
}
