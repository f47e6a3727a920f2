/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the app-wide callback set by
 * SapiAccountManager.setGlobalCallback.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.SapiAccount;

public class GlobalCallback {
    public void onLogoutSuccess(SapiAccount account) {
    }

    public void onLoginStatusChange() {
    }

    /** the SDK was used before init: the app is to call SapiAccountManager.init again */
    public void onNeedInitPassSdk() {
    }
}
