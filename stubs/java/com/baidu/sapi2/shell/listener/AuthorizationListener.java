/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): listener of the sign-in page in a
 * SapiWebView.
 */
package com.baidu.sapi2.shell.listener;

public abstract class AuthorizationListener {
    public abstract void onSuccess();

    public abstract void onFailed(int errorCode, String errorMsg);

    /** true when the app handles the page's forget-password link itself */
    public boolean onForgetPwd() {
        return false;
    }
}
