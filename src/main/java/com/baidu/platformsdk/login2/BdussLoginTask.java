/*
 * Logs in with a BDUSS, user name and uid, building on BaseLoginTask's common reply handling. Its
 * parseResponse hook requires AccountID and AutoLoginSign, stores them as type-0 credentials, and
 * copies the caller's user name and BDUSS onto the user. It also reads the optional OnlineTime,
 * IsRealNameAuth and AntiAddictionTime values; an absent one leaves the user's existing value in
 * place.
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

public final class BdussLoginTask extends BaseLoginTask {
    private String userName;
    private String bduss;
    private String uid;
    
    private BdussLoginTask(final Context ctx, String url, ProtocolContext protocolContext) {
        super(ctx, url, protocolContext);
    }
    
    /**
     * The constructor is private, so this is the only way to build the task. It fixes the
     * encryption type and act and keeps the caller's values for the body.
     */
    public static BdussLoginTask create(final Context context, String userName, String bduss,
                                        String uid) {
        final BdussLoginTask task = new BdussLoginTask(context, AppConfig.gameCallUrl, 
                                                       ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.act = 2;
        task.bduss = bduss;
        task.userName = userName;
        task.uid = uid;
        
        return task;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("BDUSS", bduss);
        body.put("UserName", userName);
        body.put("Uid", uid);
        
        return body;
    }

    @Override
    protected final Pair2<Boolean, String> parseResponse(CachedLoginUser user, JSONObject json) {
        super.parseResponse(user, json);
        
        Pair2<Boolean, String> error = new Pair2<Boolean, String>(true, null);
        
        // A missing AccountID or AutoLoginSign returns false with an absent-field message, which
        // BaseLoginTask copies into the result before stopping.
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
        token.type = 0;
        token.uid = accountID;
        token.sign = autoLoginSign;
        
        user.nickName = userName;
        user.credentials = token;
        user.baiduBduss = bduss;
        
        // Both time values are stored through longValue, so a fractional number would be
        // truncated.
        Number onlineTime = JsonUtils.getNumber(json, "OnlineTime");
        if(onlineTime != null){
            user.onlineTime = onlineTime.longValue();
        }
        
        String isRealNameAuth = JsonUtils.getString(json, "IsRealNameAuth");
        if (!TextUtils.isEmpty(isRealNameAuth)) {
            // A non-numeric IsRealNameAuth is only printed and does not fail the login.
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
        
        // Reached with the initial (true, null) pair, so the base class goes on to log in and save
        // the user.
        return error;
    }
}
