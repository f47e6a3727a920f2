/*
 * Logs in again from a stored LoginToken and an optional user name, with BaseLoginTask checking
 * the common reply fields first. The parseResponse hook stores the reply's AccountID and
 * AutoLoginSign as credentials of the request token's type and takes the BDUSS from the passport
 * found for them. It also copies the optional online, real-name and anti-addiction values. Type-0
 * tokens then face one more check: when FeatureFlags requires a BDUSS and the user has neither a
 * BDUSS nor a phone, the token's passport is updated with the server time and the login fails.
 * Tokens of other types turn saveToken off.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ServerClock;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login.Passport;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenLoginTask extends BaseLoginTask {
    private String userName;
    private LoginToken token;
    
    private TokenLoginTask(final Context ctx, String url, ProtocolContext protocolContext) {
        super(ctx, url, protocolContext);
    }
    
    public static TokenLoginTask create(final Context context, String userName, 
            LoginToken token) {
        final TokenLoginTask task = new TokenLoginTask(context, AppConfig.gameCallUrl, 
                ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.act = 46;
        // Android's JSONObject.put removes the key for a null value, so a null name leaves
        // UserName out of the body.
        task.userName = !TextUtils.isEmpty(userName) ? userName : null; // *禁止*传空字符串。
        task.token = token;
        
        if (token.type != 0) {
            task.setSaveToken(false);
        }
        
        return task;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccountIDType", String.valueOf(token.type));
        body.put("AccountIDValue", token.uid);
        body.put("AutoLoginSign", token.sign);
        body.put("UserName", userName);
        
        return body;
    }

    @Override
    protected final Pair2<Boolean, String> parseResponse(CachedLoginUser user, JSONObject json) {
        super.parseResponse(user, json);
        
        Pair2<Boolean, String> error = new Pair2<Boolean, String>(true, null);
        
        String accountID = JsonUtils.getString(json, "AccountID");
        if (TextUtils.isEmpty(accountID)) {
            error.first = false;
            // 服务器未响应AccountID参数
            error.second = getAbsentError("AccountID");
            return error;
        }

        String autoLoginSign = JsonUtils.getString(json, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            error.first = false;
            // 服务器未正确响应AutoLoginSign参数
            error.second = getAbsentError("AutoLoginSign");
            return error;
        }

        final LoginToken loginToken = new LoginToken();
        // The type carries over from the request token; uid and sign are replaced by the reply's
        // values.
        loginToken.type = token.type;
        loginToken.uid = accountID;
        loginToken.sign = autoLoginSign;
        
        user.nickName = userName;
        user.credentials = loginToken;
        
        // The passport is looked up with the new credentials; if none is found, baiduBduss stays
        // as it was.
        Passport passport = mContext.getPassport(this.context, loginToken);
        if (passport != null) {
            user.baiduBduss = passport.bsData;
        }
        
        // Both time values are stored through longValue, so a fractional number would be
        // truncated.
        Number onlineTime = JsonUtils.getNumber(json, "OnlineTime");
        if(onlineTime != null){
            user.onlineTime = onlineTime.longValue();
        }
        
        String isRealNameAuth = JsonUtils.getString(json, "IsRealNameAuth");
        if (!TextUtils.isEmpty(isRealNameAuth)) {
            // A malformed value is only logged and leaves realNameAuth unchanged.
            try {
                user.realNameAuth = Integer.parseInt(isRealNameAuth);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        
        Number antiAddictionTime = JsonUtils.getNumber(json, "AntiAddictionTime");
        if(antiAddictionTime != null) {
            user.antiAddictionTime = antiAddictionTime.longValue();
        }
        
        // hasPhoneNum was already filled in by BaseLoginTask from HasPhoneNum, so a user with a
        // bound phone passes even without a BDUSS.
        if (user.credentials.type == 0) {
            boolean valid;
            // 缺少BDUSS且未绑定手机时，移除该令牌并视为无效
            if (FeatureFlags.DefaultHolder.instance.bdussRequired && user != null
                    && TextUtils.isEmpty(user.baiduBduss) && !user.hasPhoneNum) {
                // Before failing, this updates the stored passport entry for these credentials
                // with the current server time.
                LoginSession.InstanceHolder.instance.updatePassport(this.context, user.credentials,
                        ServerClock.currentServerTime());
                valid = false;
            } else {
                valid = true;
            }
            if (!valid) {
                error.first = false;
                // The failure message comes from the string resource named
                // bdp_error_token_invalid. BaseLoginTask then returns false without logging in or
                // saving.
                error.second = ResourceUtils.getStringResource(this.context, 
                        "bdp_error_token_invalid");
                return error;
            }
        }
        
        // Tokens that pass the check, and tokens of non-zero type, reach here with (true, null).
        return error;
    }
    
    @Override
    protected final boolean handleCode(final ProtocolContext protocolContext, int code) {
        switch (code) {
        // For this code the stored auto-login sign of the request token is used up: its passport
        // entry loses the sign and is stamped with the server time.
        case 36005:
            protocolContext.updatePassport(context, token);
            return true;
            
        default:
            break;
        }
        
        return true;
    }
}
