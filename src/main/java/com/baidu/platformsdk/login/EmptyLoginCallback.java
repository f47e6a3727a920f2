/*
 * Dialog callback that does nothing when the forbidden-account dialog closes, so the select-login
 * screen stays as it is.
 */
package com.baidu.platformsdk.login;

import com.baidu.platformsdk.a.ui.DialogCallback;

final class EmptyLoginCallback implements DialogCallback {

    final AccountLoginCallback owner;

    EmptyLoginCallback(AccountLoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback () {}
}
