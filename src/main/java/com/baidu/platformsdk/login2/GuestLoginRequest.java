/*
 * Performs guest login and applies the guest settings the server sends back. buildRequestBody
 * sends a first-login marker with the stored guest id only while the "nativeGuest" preference is
 * set and the restored session is a guest that has a guestId but no accessToken. On error code 0,
 * parseResponse copies the sdk_guest_config values into the shared FeatureFlags default instance.
 * Then, if guest_login_result has an AccessToken and a session is already saved, it fills that
 * session from the result, clears "nativeGuest", passes the session to ProtocolContext and saves
 * it again.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class GuestLoginRequest extends ProtocolRequest<Void> {

    private GuestLoginRequest(Context context, String gameCallUrl, ProtocolContext mgr) {
        super(context, gameCallUrl, mgr);
    }

    public static GuestLoginRequest create(Context context) {
        GuestLoginRequest request = new GuestLoginRequest(context, AppConfig.gameCallUrl, ProtocolContext
                .getInstance());
        request.setEncryptType(4);
        request.act = 0;
        return request;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        PrefsStore settings = PrefsStore.getInstance(context);
        // If the flag is not set, the body sent is an empty JSON object.
        if (settings.getBoolean("nativeGuest")) {
            CachedLoginUser cachedLoginUser = CachedLoginUser.restore(context);
            if (cachedLoginUser != null && cachedLoginUser.guest) {
                // All three conditions must hold; for example, a stored guest session that already
                // has an accessToken sends an empty body.
                if (TextUtils.isEmpty(cachedLoginUser.accessToken) && !TextUtils.isEmpty(cachedLoginUser.guestId)) {
                    body.put("isGuestFirstLogin", "true");
                    body.put("guestId", cachedLoginUser.guestId);
                    // userName takes the session's displayName; a null displayName leaves the key
                    // out, because JSONObject.put with a null value removes the key.
                    body.put("userName", cachedLoginUser.displayName);
                }
            }
        }
        return body;
    }

    @Override
    public boolean parseResponse(ProtocolContext protocolContext, int errorCode, Pair2<String, Void> result,
                                 JSONObject resultObject) {
        super.parseResponse(protocolContext, errorCode, result, resultObject);
        if (errorCode == 0) {
            JSONObject sdkGuestConfigObject = resultObject.optJSONObject("sdk_guest_config");
            // If sdk_guest_config is missing, every flag keeps its old value. If it is present,
            // every flag below is overwritten, including flags whose keys the server left out.
            if (sdkGuestConfigObject != null) {
                String showLoginDefault = JsonUtils.getString(sdkGuestConfigObject, "show_login_default");
                String supportGuest = JsonUtils.getString(sdkGuestConfigObject, "support_guest");
                String loginList = JsonUtils.getString(sdkGuestConfigObject, "login_list");
                String registDefault = JsonUtils.getString(sdkGuestConfigObject, "regist_default");
                String upgradeDefault = JsonUtils.getString(sdkGuestConfigObject, "upgrade_default");
                String allowGuestPay = JsonUtils.getString(sdkGuestConfigObject, "allow_guest_pay");
                String dontNeedNotifyCp = JsonUtils.getString(sdkGuestConfigObject, "dont_need_notify_cp");
                String grayMode = JsonUtils.getString(sdkGuestConfigObject, "gray_mode");
                // grayMode becomes true only for the exact string "1"; any other value, or a
                // missing key, sets it to false.
                FeatureFlags.DefaultHolder.instance.grayMode = "1".equals(grayMode);
                FeatureFlags.DefaultHolder.instance.showLoginDefault = showLoginDefault;
                FeatureFlags.DefaultHolder.instance.supportGuest = supportGuest;
                FeatureFlags flags = FeatureFlags.DefaultHolder.instance;
                if (!TextUtils.isEmpty(loginList)) {
                    loginList.split(",");
                }
                // loginList receives the raw comma-separated text exactly as it came from the
                // server.
                flags.loginList = loginList;
                FeatureFlags.DefaultHolder.instance.registDefault = registDefault;
                FeatureFlags.DefaultHolder.instance.upgradeDefault = upgradeDefault;
                FeatureFlags.DefaultHolder.instance.payLoginValue = allowGuestPay;
                FeatureFlags.DefaultHolder.instance.dontNeedNotifyCp = dontNeedNotifyCp;
            }

            // handle guest login result
            JSONObject cliLoginResult = resultObject.optJSONObject("guest_login_result");
            if (cliLoginResult != null) {
                final String accessToken = JsonUtils.getString(cliLoginResult, "AccessToken");
                if (!TextUtils.isEmpty(accessToken)) {
                    // The result is merged into the session already saved on the device; if no
                    // session is stored, the token is ignored and none of the steps below run.
                    CachedLoginUser cachedLoginUser = CachedLoginUser.restore(context);
                    if (cachedLoginUser != null) {
                        // 游客登录直接就是登录成功
                        PrefsStore settings = PrefsStore.getInstance(context);
                        // Cleared so that later guest login requests stop sending the first-login
                        // marker.
                        settings.putBoolean("nativeGuest", false);
                        cachedLoginUser.accessToken = JsonUtils.getString(cliLoginResult, "AccessToken");
                        String sign = JsonUtils.getString(cliLoginResult, "AutoLoginSign");
                        String accountId = JsonUtils.getString(cliLoginResult, "AccountID");
                        LoginToken token = new LoginToken();
                        // A type 0 token makes toPlatformUser treat this session like the
                        // AutoLoginValidator case, so the BDUSS and account name get copied there.
                        token.type = 0;
                        token.uid = accountId;
                        token.sign = sign;
                        cachedLoginUser.credentials = token;

                        String hasPhoneNum = JsonUtils.getString(cliLoginResult, "HasPhoneNum");
                        String baiduAccessToken = JsonUtils.getString(cliLoginResult, "Baidu_AccessToken");
                        String baiduOAuthId = JsonUtils.getString(cliLoginResult, "BaiduOauthID");
                        String uedaCode = JsonUtils.getString(cliLoginResult, "Ueda");
                        String userName = JsonUtils.getString(cliLoginResult, "UserName");
                        String displayName = JsonUtils.getString(cliLoginResult, "DisplayName");

                        cachedLoginUser.accountName = userName;
                        // displayName is written only when it is longer than 8 characters, and
                        // then it is cut to the first 8; for example, "PlayerNameLong" becomes
                        // "PlayerNa", while a name of 8 or fewer characters leaves the stored
                        // displayName unchanged.
                        if (displayName != null && displayName.length() > 8) {
                            cachedLoginUser.displayName = displayName.substring(0, 8);
                        }
                        try {
                            // A missing or non-numeric HasPhoneNum makes parseInt throw
                            // NumberFormatException, which is caught and leaves hasPhoneNum as it
                            // was; any nonzero number, such as "2", counts as true.
                            cachedLoginUser.hasPhoneNum = Integer.parseInt(hasPhoneNum) != 0;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        cachedLoginUser.baiduAccessToken = baiduAccessToken;
                        cachedLoginUser.baiduOAuthUid = baiduOAuthId;
                        // An empty Ueda keeps the previous uedaCode, unlike the two OAuth fields
                        // above, which are overwritten even when empty.
                        if (!TextUtils.isEmpty(uedaCode)) {
                            cachedLoginUser.uedaCode = uedaCode;
                        }
                        String isGuest = JsonUtils.getString(cliLoginResult, "IsGuest");
                        try {
                            // IsGuest follows the same rule: the previous guest value is kept when
                            // the text cannot be parsed, so a session restored as a guest stays a
                            // guest.
                            cachedLoginUser.guest = Integer.parseInt(isGuest) != 0;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Both ProtocolContext calls receive the session before it is saved, so
                        // save stores the object as it stands after them.
                        ProtocolContext.getInstance().sendLoginRequest(context, cachedLoginUser);
                        ProtocolContext.getInstance().login(context, cachedLoginUser);
                        cachedLoginUser.save(context);
                    }
                }
            }
        }
        // Returns true whatever the error code, so failures show only through what the base
        // parseResponse put into result.
        return true;
    }
}
