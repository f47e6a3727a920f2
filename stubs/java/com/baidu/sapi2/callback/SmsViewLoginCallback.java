/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): callback of the embedded SMS sign-in
 * view (SmsLoginView). Results are WebAuthResult.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.result.WebAuthResult;

public abstract class SmsViewLoginCallback {
    public abstract void onSuccess(SapiResult result);

    public abstract void onFailure(SapiResult result);

    public abstract void onCheckCodeViewShow();

    public abstract void onCheckCodeViewHide();

    /** the SDK asks the app to switch to the full (web) sign-in */
    public void onNeedBack(WebAuthResult result) {
    }
}
