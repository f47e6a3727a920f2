/*
 * Logs in with an access token plus Baidu account details and turns the reply into a cached login
 * user. create fills the request fields and buildRequestBody sends them. After BaseLoginTask has
 * checked the common reply fields, it calls this class's parseResponse hook to add the
 * credentials. A successful reply stores the server's AccountID and AutoLoginSign as a type-0
 * LoginToken, while the nickname and BDUSS come from the values the caller passed in.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用access_token登录的任务
 */
public final class AccessTokenLoginTask extends BaseLoginTask {
    private String accessToken;
    private String userName;
    private String bduss;
    private String uid;
    
    private AccessTokenLoginTask(final Context ctx, String url, ProtocolContext protocolContext) {
        super(ctx, url, protocolContext);
    }

    /**
     * The constructor is private, so this is the only way to build the task. It targets
     * AppConfig.gameCallUrl, fixes the encryption type and act, and keeps the four values for the
     * request body.
     */
    public static AccessTokenLoginTask create(final Context context, String accessToken,
            String userName, String bduss, String uid) {
        final AccessTokenLoginTask task = new AccessTokenLoginTask(context, 
                AppConfig.gameCallUrl, ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.act = 68;
        
        task.accessToken = accessToken;
        task.userName = userName;
        task.bduss = bduss;
        task.uid = uid;
        
        return task;
    }
    
    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("BDUSS", bduss);
        body.put("Uid", uid);
        body.put("UserName", userName);
        
        return body;
    }

    @Override
    protected final Pair2<Boolean, String> parseResponse(CachedLoginUser user, JSONObject json) {
        super.parseResponse(user, json);
        
        final Pair2<Boolean, String> error = new Pair2<Boolean, String>(true, null);
        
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

        // Credentials are always type 0 here, so BaseLoginTask skips its HasEmail_91 check. With
        // saveToken left true, it also passes the user to protocolContext for login.
        final LoginToken token = new LoginToken();
        token.type = 0;
        token.uid = accountID;
        token.sign = autoLoginSign;
        
        user.nickName = userName;
        user.credentials = token;
        user.baiduBduss = bduss;
        
        // The untouched (true, null) pair tells BaseLoginTask to go on logging in and saving the
        // user.
        return error;
    }
    
    @Override
    public final String getUrl() {
        final String url = AppConfig.gameCallUrl;
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            return super.getUrl();
        }
    }
}
