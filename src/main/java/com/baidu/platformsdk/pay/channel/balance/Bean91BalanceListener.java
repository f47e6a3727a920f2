/*
 * Continues the Bean91 flow once an amount is confirmed. It updates the order amounts, then either
 * asks for a password before paying or pays directly through payWithBalance. On the password path
 * it also starts a lookup of the find-password link when none is stored yet, so the dialog can
 * enable that option once the link arrives.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.login.AnnouncementLoader;
import com.baidu.platformsdk.utils.Logger;

final class Bean91BalanceListener implements BalanceListener {

    final Bean91Pay pay;

    Bean91BalanceListener(Bean91Pay outer) {
        pay = outer;
    }

    @Override
    public final void onBalance(long amount) {
        Logger.trace();
        PerformanceTagManager.enqueue(pay.controller.getAppContext(), PerformanceTag.create(39));

        // For a bean-priced order the channel pays the full total. Otherwise the confirmed amount
        // replaces both the total and the channel amount.
        if (pay.payInfo.isBeanPay) {
            pay.payInfo.channelPayCent = pay.payInfo.totalPriceCent;
        } else {
            pay.payInfo.totalPriceCent = amount;
            pay.payInfo.channelPayCent = amount;
        }
        // Only the Bean91 channel continues; with any other selected channel the amounts are still
        // updated but nothing is paid.
        if (!"Bean91".equals(pay.selectedChannel.title)) {
            return;
        }

        // When the balance info is flagged as selected, payment waits for a password check, whose
        // input is handled by Bean91PasswordListener.
        if (pay.balance.isSelected) {
            pay.controller.passwordCallback = new Bean91PasswordListener(pay);
            pay.controller.showPasswordDialog();

            // The link is fetched only while findPwdUrl is empty; Bean91FindPwdCallback stores it
            // and enables the dialog's option.
            if (TextUtils.isEmpty(pay.findPwdUrl)) {
                Bean91FindPwdCallback callback = new Bean91FindPwdCallback(pay);
                Context context = pay.controller.getAppContext();
                AnnouncementLoader loader = new AnnouncementLoader();
                loader.getFindPwd(context, 2, callback);
            }
        } else {
            pay.payWithBalance();
        }
    }
}
