/*
 * Logs in again from a stored LoginToken by sending its type, uid and sign, with BaseLoginTask
 * handling the common reply fields. The reply's AccountID and AutoLoginSign become new credentials
 * of the same type. The BDUSS is taken from the passport that mContext finds for the new token.
 * Tokens whose type is not 0 turn saveToken off, so the user is saved but not passed to
 * protocolContext for login.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.login.Passport;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class GuestTokenLoginTask extends BaseLoginTask {
    private String userName;
    /**
     * The request token is kept after sending so the reply can reuse its type and handleCode can
     * update its passport.
     */
    private LoginToken token;
 
    private GuestTokenLoginTask(final Context ctx, String url, ProtocolContext protocolContext) {
        super(ctx, url, protocolContext);
    }
    
    public static GuestTokenLoginTask create(final Context context, LoginToken token) {
        final GuestTokenLoginTask task = new GuestTokenLoginTask(context, AppConfig.gameCallUrl, 
                                                                 ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.act = 62;
        // userName is never set to anything else, so parseResponse leaves the user's nickName
        // null.
        task.userName = null;
        task.token = token;
        
        if (token.type != 0) {
            task.setSaveToken(false);
        }
        
        return task;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        // The type is sent as a decimal string; for example, type 2 becomes "2".
        body.put("AccountIDType", String.valueOf(token.type));
        body.put("AccountIDValue", token.uid);
        body.put("guestAutoLoginSign", token.sign);
        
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

        final LoginToken token = new LoginToken();
        // Only uid and sign come from the reply; the type is carried over from the request token.
        token.type = this.token.type;
        token.uid = accountID;
        token.sign = autoLoginSign;
        
        user.nickName = userName;
        user.credentials = token;
        
        // The passport is looked up with the new token, whose uid is the reply's AccountID. When
        // none is found, baiduBduss keeps its prior value.
        Passport passport = mContext.getPassport(context, token);
        if (passport != null) {
            user.baiduBduss = passport.bsData;
        }
        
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
