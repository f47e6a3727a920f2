/*
 * Holds process-wide SDK settings as mutable static fields: session state (tokens, user name,
 * error mode, retry count), locale, debug flag, app key and platform call addresses. The call
 * addresses go through resolveUrl, so a non-empty serverUrl replaces their scheme and host but
 * keeps the path. setServerUrl recomputes all three call addresses. resetDefaults clears the
 * session state and restores the game and cash addresses. There is no locking; only serverUrl,
 * gameCallUrl and cashCallUrl are volatile.
 */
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
    public static int errorMode = LoginSession.SessionMode.NORMAL;
    public static int retryCount = 0;

    public static final Locale locale = Locale.US;
    public static boolean debugMode = false;
    /**
     * SDK初始化的appkey
     */
    public static String appKey = "YOUR_APP_KEY";

    /**
     * 平台服务器地址（如 http://127.0.0.1:8080）。非空时，所有平台请求地址（下面的调用地址和各请求的固定地址）
     * 的 scheme://host[:port] 部分换成它，路径不变。初值取自系统属性 bdp.server.url；运行中用 setServerUrl 改。
     */
    public static volatile String serverUrl = System.getProperty("bdp.server.url");

    /**
     * Static initializers run in textual order, and serverUrl is declared above, so the system
     * property is already read when these resolve. memberUnionCallUrl is recomputed only by
     * setServerUrl; resetUrls leaves it alone.
     */
    public static String memberUnionCallUrl = resolveUrl("https://game-api.example/member-union/useraction/call");
    public static volatile String gameCallUrl = resolveUrl("https://game-api.example/member-union/game/call");
    public static volatile String cashCallUrl = resolveUrl("https://game-api.example/member-cash/game/call");

    /**
     * These are stored as written and never pass through resolveUrl, so setServerUrl does not
     * change them.
     */
    public static String passwordUrl = "http://passport.example/wp/wappassword?adapter=3&skin=";
    public static String securityUrl = "http://passport.example/wp/security?adapter=3&skin=";

    public static String payPasswordResetUrl = "http://pay.example/storemobile/SDKV3/PayPwd/reSet.shtml?AccessToken=";

    /**
     * 重置SessionMode<br/>
     * 重置accessToken
     */
    public static void resetDefaults() {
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
        gameCallUrl = resolveUrl("https://game-api.example/member-union/game/call");
        cashCallUrl = resolveUrl("https://game-api.example/member-cash/game/call");
    }

    /**
     * Stored as given, without resolveUrl; a later resetUrls, resetDefaults or setServerUrl
     * overwrites it.
     */
    public static void setGameCallUrl(final String url) {
        gameCallUrl = url;
    }

    public static void resetCashUrl() {
        cashCallUrl = resolveUrl("https://game-api.example/member-cash/game/call");
    }

    /**
     * 按 serverUrl 换掉地址的 scheme://host[:port]；serverUrl 为空时原样返回
     */
    public static String resolveUrl(String url) {
        // Reads the volatile field once, so the emptiness check and the join use the same value
        // even if setServerUrl runs meanwhile.
        String base = serverUrl;
        if (base == null || base.length() == 0 || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }

    /**
     * 把平台请求指向另一台服务器（见 serverUrl），并据此重设调用地址
     */
    public static void setServerUrl(String url) {
        // Assigned first so the resolveUrl calls below use the new base; null or empty restores
        // the built-in addresses.
        serverUrl = url;
        memberUnionCallUrl = resolveUrl("https://game-api.example/member-union/useraction/call");
        resetUrls();
    }
}
