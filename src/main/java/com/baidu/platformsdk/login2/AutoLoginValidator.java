/*
 * Checks an auto-login response and turns it into credentials on the cached user. create sets
 * encryption type 0 and act 0x3d. parseResponse first lets BaseLoginTask handle the response, then
 * requires both AccountID and AutoLoginSign; only when both are non-empty does it write a new type
 * 0 LoginToken into cachedLoginUser.credentials.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public final class AutoLoginValidator extends BaseLoginTask {
    private AutoLoginValidator(Context context, String gameCallUrl, ProtocolContext protocolContext) {
        super(context, gameCallUrl, protocolContext);
    }

    public static AutoLoginValidator create(Context context) {
        AutoLoginValidator request = new AutoLoginValidator(context, AppConfig.gameCallUrl, ProtocolContext
                .getInstance());
        request.setEncryptType(0);
        request.act = 0x3d;
        return request;
    }

    @Override
    protected Pair2<Boolean, String> parseResponse(CachedLoginUser cachedLoginUser, JSONObject resultObject) {
        super.parseResponse(cachedLoginUser, resultObject);

        // Starts as success. The first absent field sets first to false, puts the error text in
        // second and returns at once, so AutoLoginSign is never checked when AccountID is empty.
        Pair2<Boolean, String> result = new Pair2<>(true, null);

        String accountId = JsonUtils.getString(resultObject, "AccountID");

        if (TextUtils.isEmpty(accountId)) {
            result.first = false;
            result.second = getAbsentError("AccountID");
            return result;
        }

        String autoLoginSign = JsonUtils.getString(resultObject, "AutoLoginSign");

        if (TextUtils.isEmpty(autoLoginSign)) {
            result.first = false;
            result.second = getAbsentError("AutoLoginSign");
            return result;
        }

        LoginToken token = new LoginToken();
        token.type = 0;
        token.uid = accountId;
        token.sign = autoLoginSign;
        // Replaces any credentials already present; on either early return the previous
        // credentials stay untouched.
        cachedLoginUser.credentials = token;

        return result;
    }

}
