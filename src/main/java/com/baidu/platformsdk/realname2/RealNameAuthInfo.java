/*
 * Holds a user's real-name authentication details and converts them to and from a JSON string. The
 * same keys are used in both directions, so parse can read back what toJson writes.
 */
package com.baidu.platformsdk.realname2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class RealNameAuthInfo {
    public int authVersion;                // realNameAuthVer
    public String baiduOauthId;
    public String isRealNameAuth;          // 用户实名认证状态
    public String isEnterCashier;          // 是否进入收银台
    public String realNameAuthUrl;
    public String antiAddictionTime;
    public String authInfo;
    
    /**
     * Returns null for an empty string, for invalid JSON, or for a missing BaiduOauthID, since
     * getString throws and the exception is caught. Every other key is optional and gives 0 or ""
     * when absent.
     */
    public static RealNameAuthInfo parse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        
        try {
            final JSONObject json = new JSONObject(response);
            
            final RealNameAuthInfo info = new RealNameAuthInfo();
            info.baiduOauthId = json.getString("BaiduOauthID");
            info.authVersion = json.optInt("realNameAuthVer");
            info.isRealNameAuth = json.optString("IsRealNameAuth");
            info.isEnterCashier = json.optString("IsEnterCashier");
            info.realNameAuthUrl = json.optString("RealNameAuthUrl");
            info.authInfo = json.optString("AuthInfo");
            info.antiAddictionTime = json.optString("AntiAddictionTime");
            
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public final String toJson() {
        // Without an auth status, nothing is written and null is returned.
        if (TextUtils.isEmpty(isRealNameAuth)) {
            return null;
        }
        
        try {
            final JSONObject json = new JSONObject();
            // org.json drops a key whose value is null, and parse then reads that string field
            // back as "".
            json.put("BaiduOauthID", baiduOauthId);
            json.put("realNameAuthVer", authVersion);
            json.put("IsRealNameAuth", isRealNameAuth);
            json.put("IsEnterCashier", isEnterCashier);
            json.put("RealNameAuthUrl", realNameAuthUrl);
            json.put("AuthInfo", authInfo);
            json.put("AntiAddictionTime", antiAddictionTime);
            
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
