/*
 * Builds the JSON strings the platform sends about its state and the device. Three static helpers
 * each wrap a single state or init code. buildInfo gathers app ids from Constants, device ids from
 * DeviceInfo2 and DeviceInfo, saved session and push values from PrefsStore, and login data from
 * BDGameSDK into one object. Every builder returns null instead of throwing when org.json raises
 * JSONException. buildInfo reads PlatformManager's context, so the manager must be set up before
 * it is called.
 */
package com.baidu.platform.info;

import android.os.Build;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.util.DeviceInfo;
import com.baidu.platform.util.Constants;
import com.baidu.platform.util.DeviceInfo2;
import com.baidu.platform.util.Logger;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.GameUpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkInfoBuilder
{
    private Logger logger;
    /**
     * buildInfo rebuilds this from scratch on each call, so it holds only the last snapshot.
     * Callers that get the builder through SdkInfoHolder all share it.
     */
    private JSONObject info;
    
    public SdkInfoBuilder() {
        this.logger = Logger.getLogger(SdkInfoBuilder.class.getName());
        this.info = null;
    }
    
    public static String buildStateJson(final int stateCode) {
        String json = null;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("state_code", stateCode);
            // org.json drops a key when put is given null, so only state_code appears in the
            // output; for example, stateCode 5 yields {"state_code":5}.
            jsonObject.put("user_id", (Object)null);
            jsonObject.put("user_name", (Object)null);
            jsonObject.put("user_sessionid", (Object)null);
            json = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }
    
    public static String buildDefaultState() {
        String json = null;
        try {
            final JSONObject jsonObject = new JSONObject();
            // The default state is always code 1021.
            jsonObject.put("state_code", 1021);
            json = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }
    
    public static String buildInitJson(final int initState) {
        String json = null;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("init_state", initState);
            json = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }
    
    public final String buildInfo() {
        String json = null;
        try {
            this.info = new JSONObject();
            final String appId = Constants.appId;
            final String appKey = Constants.appKey;
            // getImei may fall back to the CUID when the telephony id cannot be read, and it
            // yields "" rather than null.
            final String imei = DeviceInfo2.getImei();
            this.info.put("version", (Object)"1.6.0.3");
            this.info.put("ua", (Object)Build.MODEL);
            this.info.put("os", (Object)("android" + Build.VERSION.RELEASE));
            this.info.put("osid", (Object)Build.ID);
            this.info.put("gameversion", (Object)DeviceInfo2.getAppVersion());
            this.info.put("channel", (Object)GameUpdateManager.getChannel(PlatformManager.getInstance().context));
            this.info.put("connecttype", (Object)"");
            this.info.put("imei", (Object)imei);
            this.info.put("appid", (Object)appId);
            this.info.put("appkey", (Object)appKey);
            // Putting null removes the key, so app_secret never appears in the JSON.
            this.info.put("app_secret", (Object)null);
            // PrefsStore returns an empty string for keys that were never saved, so the session
            // and push fields are "" rather than absent before they are stored.
            this.info.put("sessionid", (Object)PrefsStore.getInstance(PlatformManager.getInstance().context).getString("91sessionId"));
            final String deviceId = DeviceInfo2.getDeviceId();
            this.info.put("udid", (Object)deviceId);
            this.info.put("androidid", (Object)DeviceInfo2.getAndroidId());
            this.info.put("ipaddress", (Object)DeviceInfo.getIpAddress());
            final String encryptedCuid = DeviceInfo2.getEncryptedCuid(PlatformManager.getInstance().context);
            this.info.put("bdcuid", (Object)encryptedCuid);
            this.info.put("push_channelid", (Object)PrefsStore.getInstance(PlatformManager.getInstance().context).getString("push_channelid"));
            this.info.put("push_userid", (Object)PrefsStore.getInstance(PlatformManager.getInstance().context).getString("push_userid"));
            // Login fields are added only when a user is logged in. With no user, bduss, oauthid,
            // oauthtoken and displayname are left out entirely.
            if (PlatformManager.getInstance() != null && PlatformManager.getInstance().context != null) {
                final BDPlatformUser loginUser = BDGameSDK.getLoginUser(PlatformManager.getInstance().context);
                if (loginUser != null) {
                    this.info.put("bduss", (Object)loginUser.getBaiduBDUSS());
                    this.info.put("oauthid", (Object)loginUser.getBaiduOAuthUid());
                    this.info.put("oauthtoken", (Object)loginUser.getBaiduOAuthAccessToken());
                    this.info.put("displayname", (Object)loginUser.getDisplayName());
                }
            }
            this.info.put("dkuserid", (Object)PrefsStore.getInstance(PlatformManager.getInstance().context).getString("userid"));
            // username repeats the display name under a second key for the same logged-in user.
            if (PlatformManager.getInstance().context != null) {
                final BDPlatformUser loginUser = BDGameSDK.getLoginUser(PlatformManager.getInstance().context);
                if (loginUser != null) {
                    this.info.put("username", (Object)loginUser.getDisplayName());
                }
            }
            json = this.info.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            this.logger.error(ex.toString());
        }
        return json;
    }
}
