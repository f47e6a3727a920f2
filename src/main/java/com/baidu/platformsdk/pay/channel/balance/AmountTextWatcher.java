/*
 * Strips a leading zero from the trimmed amount text after each edit and writes the shortened text
 * back into the owning view's amountInput.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class AmountTextWatcher implements TextWatcher {
    final BalancePayView payView;

    AmountTextWatcher(BalancePayView payView) {
        super();
        this.payView = payView;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public final void afterTextChanged(Editable s) {
        String money = s.toString().trim();
        if (TextUtils.isEmpty(money)) return;

        // Setting the text fires afterTextChanged again, so "007" loses one zero per pass until
        // "7" is left. A lone "0" becomes empty and then returns early.
        if (money.startsWith("0")) {
            payView.amountInput.setText(money.subSequence(1, money.length()));
        }
    }
}
