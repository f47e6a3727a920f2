/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the account service
 * (SapiAccountManager.getAccountService()). getUserInfo answers for the signed-in account's token
 * only; any other token counts as expired.
 */
package com.baidu.sapi2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.SapiResult;

public class SapiAccountService {
    private final SapiAccountManager manager;

    SapiAccountService(SapiAccountManager manager) {
        this.manager = manager;
    }

    public void getUserInfo(final GetUserInfoCallback callback, final String bduss) {
        callback.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SapiAccount session = manager.getSession();
                if (session != null && !TextUtils.isEmpty(bduss) && bduss.equals(session.bduss)) {
                    GetUserInfoResult result = new GetUserInfoResult(0, "成功");
                    result.secureMobile = mask(session.phone);
                    callback.onSuccess(result);
                } else {
                    callback.onBdussExpired(new SapiResult(400021, "登录状态已失效，请重新登录"));
                }
                callback.onFinish();
            }
        });
    }

    static String mask(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return "";
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
