/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): callback of the carrier one-key
 * check (available/unAvailable) and login (onSuccess/onFail/onGuideProcess).
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.OneKeyLoginResult;

public abstract class OneKeyLoginCallback {
    public void available(OneKeyLoginResult result) {
    }

    public void unAvailable(OneKeyLoginResult result) {
    }

    public void onSuccess(OneKeyLoginResult result) {
    }

    public void onFail(OneKeyLoginResult result) {
    }

    public void onGuideProcess(OneKeyLoginResult result) {
    }
}
