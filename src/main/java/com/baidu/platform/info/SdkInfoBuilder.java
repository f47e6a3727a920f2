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
    private JSONObject info;
    
    public SdkInfoBuilder() {
        this.logger = Logger.getLogger(SdkInfoBuilder.class.getName());
        this.info = null;
    }
    
    public static String buildStateJson(final int state_code) {
        String string = null;
        String s = null;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("state_code", state_code);
            jsonObject.put("user_id", string);
            jsonObject.put("user_name", string);
            jsonObject.put("user_sessionid", (Object)null);
            s = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return s;
    }
    
    public static String buildDefaultState() {
        String string = null;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("state_code", 1021);
            string = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return string;
    }
    
    public static String buildInitJson(final int n) {
        String string = null;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("init_state", n);
            string = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return string;
    }
    
    public final String buildInfo() {
        String string = null;
        try {
            this.info = new JSONObject();
            final String s2 = "";
            final String value = Constants.appId;
            final String value2 = Constants.appKey;
            final String imei = DeviceInfo2.getImei();
            this.info.put("version", (Object)"1.6.0.3");
            this.info.put("ua", (Object)Build.MODEL);
            this.info.put("os", (Object)("android" + Build.VERSION.RELEASE));
            this.info.put("osid", (Object)Build.ID);
            this.info.put("gameversion", (Object)DeviceInfo2.getAppVersion());
            this.info.put("channel", (Object)GameUpdateManager.getChannel(PlatformManager.getInstance().context));
            this.info.put("connecttype", (Object)s2);
            this.info.put("imei", (Object)imei);
            this.info.put("appid", (Object)value);
            this.info.put("appkey", (Object)value2);
            this.info.put("app_secret", (Object)null);
            this.info.put("sessionid", (Object)PrefsStore.getInstance(PlatformManager.getInstance().context).getString("91sessionId"));
            final String deviceId = DeviceInfo2.getDeviceId();
            this.info.put("udid", (Object)deviceId);
            this.info.put("androidid", (Object)DeviceInfo2.getAndroidId());
            this.info.put("ipaddress", (Object)DeviceInfo.getIpAddress());
            final String encryptedCuid = DeviceInfo2.getEncryptedCuid(PlatformManager.getInstance().context);
            this.info.put("bdcuid", (Object)encryptedCuid);
            this.info.put("push_channelid", (Object)PrefsStore.getInstance(PlatformManager.getInstance().context).getString("push_channelid"));
            this.info.put("push_userid", (Object)PrefsStore.getInstance(PlatformManager.getInstance().context).getString("push_userid"));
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
            if (PlatformManager.getInstance().context != null) {
                final BDPlatformUser loginUser2 = BDGameSDK.getLoginUser(PlatformManager.getInstance().context);
                if (loginUser2 != null) {
                    this.info.put("username", (Object)loginUser2.getDisplayName());
                }
            }
            string = this.info.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
            this.logger.error(ex.toString());
        }
        return string;
    }
}
