/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): callback of
 * SapiAccountService.getUserInfo. onSuccess gets a GetUserInfoResult.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.SapiResult;

public abstract class GetUserInfoCallback {
    public abstract void onStart();

    public abstract void onFinish();

    public abstract void onSuccess(SapiResult result);

    public abstract void onFailure(SapiResult result);

    public abstract void onBdussExpired(SapiResult result);
}
