/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): listener of a page/social sign-in.
 * beforeSuccess is told the new account before onSuccess.
 */
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.result.SapiResult;

public abstract class WebAuthListener {
    public void beforeSuccess(SapiAccount account) {
    }

    public abstract void onSuccess(SapiResult result);

    public abstract void onFailure(SapiResult result);
}
