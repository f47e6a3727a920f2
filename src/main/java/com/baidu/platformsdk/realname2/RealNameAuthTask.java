/*
 * Queries the real-name authentication state for an access token and returns it as a
 * RealNameAuthInfo. A successful reply must carry five non-empty fields, which are copied into the
 * info; the auth version comes from LoginPrefs rather than from the reply. When a user is logged
 * in through LoginSession, their realNameAuth status is updated from the reply as well.
 */
package com.baidu.platformsdk.realname2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.LoginPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public final class RealNameAuthTask extends ProtocolRequest<RealNameAuthInfo> {
    private String accessToken;
    private String from;
    
    private RealNameAuthTask(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }
    
    /**
     * The constructor is private, so instances come only from here. It targets
     * AppConfig.gameCallUrl and fixes the encryption type and act.
     */
    public static RealNameAuthTask create(Context context, String accessToken, String from) {
        final RealNameAuthTask task = new RealNameAuthTask(context, AppConfig.gameCallUrl, 
                ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.act = 55;
        task.accessToken = accessToken;
        task.from = from;
        
        return task;
    }
    
    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        // A null from value leaves the From key out of the body, because org.json removes
        // null-valued keys.
        body.put("From", from);
        
        return body;
    }

    @Override
    public final boolean parseResponse(ProtocolContext protocolContext, int code, Pair2<String, RealNameAuthInfo> result, JSONObject json) {
        super.parseResponse(protocolContext, code, result, json);
        
        // A non-zero code returns true with result untouched, and the logged-in user is not
        // changed.
        if (code != 0) {
            return true;
        }
        
        // The required fields are checked in turn. The first missing one stops parsing with false
        // and its absent-field message in result.first.
        String realNameAuth = JsonUtils.getString(json, "IsRealNameAuth");
        if (TextUtils.isEmpty(realNameAuth)) {
            result.first = getAbsentError("IsRealNameAuth");
            return false;
        }
        
        String baiduOauth = JsonUtils.getString(json, "BaiduOauthID");
        if (TextUtils.isEmpty(baiduOauth)) {
            result.first = getAbsentError("BaiduOauthID");
            return false;
        }
        
        String authInfo = JsonUtils.getString(json, "AuthInfo");
        if (TextUtils.isEmpty(authInfo)) {
            result.first = getAbsentError("AuthInfo");
            return false;
        }
        
        String authUrl = JsonUtils.getString(json, "RealNameAuthUrl");
        if (TextUtils.isEmpty(authUrl)) {
            result.first = getAbsentError("RealNameAuthUrl");
            return false;
        }
        
        String isEnterCashier = JsonUtils.getString(json, "IsEnterCashier");
        if (TextUtils.isEmpty(isEnterCashier)) {
            result.first = getAbsentError("IsEnterCashier");
            return false;
        }
        
        final RealNameAuthInfo info = new RealNameAuthInfo();
        info.authInfo = authInfo;
        info.baiduOauthId = baiduOauth;
        info.isRealNameAuth = realNameAuth;
        // The version is read from local preferences through LoginPrefs, not from this reply.
        info.authVersion = LoginPrefs.getAuthenticateVersion(context);
        info.realNameAuthUrl = authUrl;
        info.isEnterCashier = isEnterCashier;
        
        final CachedLoginUser user = LoginSession.InstanceHolder.instance.getLoginUser();
        if (user != null) {
            // IsRealNameAuth is parsed as an int here, so a value such as "1" sets realNameAuth to
            // 1.
            user.realNameAuth = Integer.parseInt(info.isRealNameAuth);
            if (!TextUtils.isEmpty(info.antiAddictionTime)) {
                user.antiAddictionTime = Long.parseLong(info.antiAddictionTime);
            }
        }
        
        // On success, result.second holds the info built above.
        result.first = "ok";
        result.second = info;
        
        return true;
    }

}
