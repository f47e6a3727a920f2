package com.baidu.platformsdk.config;

import com.baidu.platformsdk.LoginSession;

import java.util.Locale;

/**
 * 应用的常量配置
 */
public final class AppConfig {
    public static String payToken;
    public static String userName;
    public static String accessToken;
    /**
     * resetDefaults sets this back to NORMAL.
     */
    public static int errorMode = LoginSession.SessionMode.NORMAL;
    public static int retryCount = 0;

    public static final Locale locale = Locale.US;
    public static boolean debugMode = false;
    /**
     * SDK初始化的appkey
     */
    public static String appKey = "YOUR_APP_KEY";

    /**
     * resetUrls never restores this address, so a change here persists across resets.
     */
    public static String memberUnionCallUrl = "https://game-api.example/member-union/useraction/call";
    /**
     * Volatile because requests read it at send time while setGameCallUrl or the reset methods may
     * replace it on another thread.
     */
    public static volatile String gameCallUrl = "https://game-api.example/member-union/game/call";
    public static volatile String cashCallUrl = "https://game-api.example/member-cash/game/call";

    public static String passwordUrl = "http://passport.example/wp/wappassword?adapter=3&skin=";
    public static String securityUrl = "http://passport.example/wp/security?adapter=3&skin=";

    public static String payPasswordResetUrl = "http://pay.example/storemobile/SDKV3/PayPwd/reSet.shtml?AccessToken=";

    /**
     * 重置SessionMode<br/>
     * 重置accessToken
     */
    public static void resetDefaults() {
        // This clears the session values as well as restoring both call URLs.
        errorMode = LoginSession.SessionMode.NORMAL;
        retryCount = 0;
        accessToken = null;
        userName = null;
        payToken = null;
        
        resetUrls();
    }

    /**
     * 重置游戏服务调用API地址为默认地址
     */
    public static void resetUrls() {
        // These literals must stay equal to the field initializers, or a reset would point
        // requests at a different host.
        gameCallUrl = "https://game-api.example/member-union/game/call";
        cashCallUrl = "https://game-api.example/member-cash/game/call";
    }

    /**
     * Requests fall back to the base URL only when this is set to null or empty.
     */
    public static void setGameCallUrl(final String url) {
        gameCallUrl = url;
    }

    public static void resetCashUrl() {
        cashCallUrl = "https://game-api.example/member-cash/game/call";
    }
}
