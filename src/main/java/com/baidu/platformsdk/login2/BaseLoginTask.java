/*
 * Shared response handling for the login requests. It checks the common account fields of a
 * successful reply, builds a CachedLoginUser from them, and lets a subclass finish the user
 * through the protected parseResponse hook before logging in and saving it. Non-zero reply codes
 * go to the handleCode hook instead. Subclasses provide the request body and may turn off
 * saveToken, in which case the user is saved without being passed to protocolContext for login.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

class BaseLoginTask extends ProtocolRequest<Object> {
    
    /**
     * When false, a successful reply skips sendLoginRequest and login on protocolContext; the user
     * is still saved.
     */
    private boolean saveToken = true;
    
    protected BaseLoginTask(final Context ctx, String url, ProtocolContext protocolContext) {
        super(ctx, url, protocolContext);
    }

    /**
     * Subclass hook, called after the common fields are filled in. It must return a pair whose
     * first value says whether to continue and, on false, whose second value is the error text. It
     * must also set user.credentials, which is read right after it returns.
     */
    protected Pair2<Boolean, String> parseResponse(CachedLoginUser user, JSONObject json) {
        return null;
    }
    
    /**
     * Called for every non-zero reply code; the caller ignores its return value.
     */
    protected boolean handleCode(ProtocolContext protocolContext, int code) {
        return true;
    }

    @Override
    public final boolean parseResponse(ProtocolContext protocolContext, int code, 
            Pair2<String, Object> result, JSONObject json) {
        super.parseResponse(protocolContext, code, result, json);
        
        // A non-zero code returns true without touching result, once handleCode has had its chance
        // to react.
        if (code != 0) {
            handleCode(protocolContext, code);
            return true;
        }
        
        // Each failed check returns false with the error text in result.first, so nothing is saved
        // and no login happens.
        String uid = JsonUtils.getString(json, "Uid");
        if (TextUtils.isEmpty(uid)) {
            result.first = getAbsentError("Uid");
            return false;
        }
        
        String userName = JsonUtils.getString(json, "UserName");
        String displayName = JsonUtils.getString(json, "DisplayName");
        
        String hasPhoneNum = JsonUtils.getString(json, "HasPhoneNum");
        if (TextUtils.isEmpty(hasPhoneNum)) {
            result.first = getAbsentError("HasPhoneNum");
            return false;
        }
        
        String accessToken = JsonUtils.getString(json, "AccessToken");
        if (TextUtils.isEmpty(accessToken)) {
            result.first = getAbsentError("AccessToken");
            return false;
        }
        
        String baiduAccessToken = JsonUtils.getString(json, "Baidu_AccessToken");
        String baiduOAuthUid = JsonUtils.getString(json, "BaiduOauthID");
        String ueda = JsonUtils.getString(json, "Ueda");

        final CachedLoginUser user = new CachedLoginUser();
        user.guestId = uid;
        user.accountName = userName;
        user.displayName = displayName;
        try {
            // Any non-zero integer counts as true, so "0" gives false and "2" gives true; a
            // non-numeric value is a format error.
            user.hasPhoneNum = Integer.parseInt(hasPhoneNum) != 0;
        } catch (NumberFormatException e) {
            result.first = getFormatError("HasPhoneNum");
            return false;
        }
        user.accessToken = accessToken;
        user.baiduAccessToken = baiduAccessToken;
        user.baiduOAuthUid = baiduOAuthUid;
        if (!TextUtils.isEmpty(ueda)) {
            user.uedaCode = ueda;
        }
        
        String isGuest = JsonUtils.getString(json, "IsGuest");
        if (TextUtils.isEmpty(isGuest)) {
            result.first = getAbsentError("IsGuest");
            return false;
        }
        try {
            user.guest = Integer.parseInt(isGuest) != 0;
        } catch (NumberFormatException e) {
            result.first = getFormatError("IsGuest");
            return false;
        }
        
        // The static flag is set before the subclass hook runs, so it changes even when a later
        // step fails. The literal string "null" counts as absent.
        String guestForbid = JsonUtils.getString(json, "IsGuestForbid");
        if (!TextUtils.isEmpty(guestForbid) && !guestForbid.equals("null")) {
            VisitorBindActivity.isGuestForbid = guestForbid;
        } else {
            VisitorBindActivity.isGuestForbid = null;
        }
        
        // 游客取显示名后八位
        if (user.guest && !TextUtils.isEmpty(displayName) && displayName.length() > 8) {
            // For example, a displayName of "Guest123456789" (14 characters) becomes "23456789"
            // for both names; names of eight characters or fewer are kept.
            final String defaultName = displayName.substring(displayName.length() - 8);
            user.displayName = defaultName;
            user.accountName = defaultName;
        }
        
        Pair2<Boolean, String> ret = parseResponse(user, json);
        if (!ret.first) {
            result.first = ret.second;
            return false;
        }
        
        // Type-2 credentials additionally need HasEmail_91, whose integer value sets loginDefault.
        if (user.credentials.type == 2) {
            String hasEmail = JsonUtils.getString(json, "HasEmail_91");
            if (TextUtils.isEmpty(hasEmail)) {
                result.first = getAbsentError("HasEmail_91");
                return false;
            }
            try {
                user.loginDefault = Integer.parseInt(hasEmail) != 0;
            } catch (NumberFormatException e) {
                result.first = getFormatError("HasEmail_91");
                return false;
            }
        }
        
        if (saveToken) {
            protocolContext.sendLoginRequest(context, user);
            protocolContext.login(context, user);
        }
        
        user.save(context);
        
        result.first = "ok";
        result.second = user;
        
        return true;
    }
    
    /**
     * Uses AppConfig.gameCallUrl when it is non-empty, otherwise the URL chosen by
     * ProtocolRequest.
     */
    @Override
    public String getUrl() {
        final String url = AppConfig.gameCallUrl;
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            return super.getUrl();
        }
    }
    
    public void setSaveToken(boolean saveToken) {
        this.saveToken = saveToken;
    }
}
