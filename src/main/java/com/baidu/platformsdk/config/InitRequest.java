/*
 * Builds and handles the initialization exchange (act 1). buildRequestBody makes a fresh AES key
 * and RSA-encrypts it into Sign. The RSA public key comes from a cache on the shared
 * ProtocolContext, else from the modulus stored in bdp_pref under "pkm", else from a built-in
 * modulus. Each device identifier is then AES-encrypted with that key and sent as hex.
 * parseResponse turns a success into a SessionData holding the 32-byte SessionId and the same key,
 * and updates global config, feature flags, keep-alive timing and preferences. Codes 1002, 1003
 * and 1004 instead set redirected.
 */
package com.baidu.platformsdk.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.android.common.util.DeviceId;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.crypto.AesCipher;
import com.baidu.platformsdk.crypto.CryptoUtil;
import com.baidu.platformsdk.crypto.HexUtil;
import com.baidu.platformsdk.crypto.RsaUtil;
import com.baidu.platformsdk.passport.AppInfo;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.AppUtils;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.LoginPrefs;
import com.baidu.platformsdk.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InitRequest extends ProtocolRequest<Void> {
    /**
     * Set true when the reply is 1002 (new public key), 1003 (logout) or a followed 1004 redirect;
     * this class only ever sets it back to false in the constructor.
     */
    public boolean redirected;
    /**
     * True means a 1004 redirect is no longer followed. create copies it from its argument, and
     * parseResponse sets it after following one redirect.
     */
    public boolean sysRedirectEnabled;
    /**
     * Generated anew by every buildRequestBody call. The same key encrypts the fields, is returned
     * by getSessionKey and is stored into SessionData on success, so the body must be built before
     * a response is parsed.
     */
    private byte[] clientKey;

    private InitRequest(Context context, String url, ProtocolContext protocol) {
        super(context, url, protocol);
        this.redirected = false;
        this.sysRedirectEnabled = false;
    }

    public static InitRequest create(Context context, boolean redirect) {
        // The URL is captured at creation, but getUrl re-reads AppConfig.gameCallUrl, so a later
        // redirect still applies.
        InitRequest req = new InitRequest(context, AppConfig.gameCallUrl, ProtocolContext.getInstance());
        req.setEncryptType(0);
        req.act = 1;
        // Passing true here makes parseResponse ignore a 1004 redirect.
        req.sysRedirectEnabled = redirect;
        return req;
    }

    @Override
    protected final JSONObject buildRequestBody(ProtocolContext protocol) throws JSONException {
        // A new key on each build means Sign and every encrypted field in one body always share
        // one key.
        this.clientKey = AesCipher.generateKey();
        JSONObject body = new JSONObject();
        Context ctx = this.context;

        // The holder lives on the shared ProtocolContext, so its cached key is reused by later
        // InitRequests until a 1002 reply clears it.
        if (protocol.rsaKey == null) {
            protocol.rsaKey = new RsaKeyHolder();
        }
        RsaKeyHolder keyCache = protocol.rsaKey;
        RSAPublicKey rsaPublicKey;
        if (keyCache.publicKey != null) {
            rsaPublicKey = keyCache.publicKey;
        } else {
            // The stored value is CryptoUtil-encoded and is written by the 1002 branch of
            // parseResponse. It is read only while the cache is empty.
            String storedKey = ctx.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).getString("pkm", null);
            String modulus = TextUtils.isEmpty(storedKey) ? null : CryptoUtil.decode(storedKey);
            if (TextUtils.isEmpty(modulus)) {
                // no key stored yet, use the built-in modulus
                modulus = "897BC3F618C3E9E17EB4FA64F8BD67AAB94314297B57BF1A2081606F0040C7285BCF1C47F5F344C36D0FE2B2320DCF595EDA59703BC3649DFBE0F53FED341885";
            }
            // Caching here means later builds skip the preference read and decoding.
            keyCache.publicKey = RsaUtil.generatePublicKey(modulus, "10001");
            rsaPublicKey = keyCache.publicKey;
        }

        // the fresh session key, encrypted with the server's RSA key
        body.put("Sign", HexUtil.toHex(RsaUtil.encryptBlocks(rsaPublicKey, this.clientKey)));
        // putEncryptedField swallows its own failures, so a field whose encryption throws is
        // simply missing from the body.
        putEncryptedField(body, "AppKey", protocol.appKey);

        String imsi = DeviceUtils.getImsi(ctx);
        // A null or empty identifier is still sent, as the encryption of empty text, so the key is
        // always present.
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }
        putEncryptedField(body, "IMSI", imsi);

        String imei = DeviceUtils.getImei(ctx);
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        putEncryptedField(body, "IMEI", imei);

        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }
        putEncryptedField(body, "AdId", androidId);

        // Both MAC fields are reduced to uppercase letters and digits; for example
        // "aa:bb:cc:00:11:22" becomes "AABBCC001122". MAC1 comes from DeviceUtils and MAC from
        // WifiInfo.
        putEncryptedField(body, "MAC1", getNormalizedDeviceId(ctx));
        putEncryptedField(body, "MAC", getMacAddress(ctx));
        // A null OAID is encrypted as empty text by putEncryptedField.
        putEncryptedField(body, "OAID", BDGameSDK.oaid);

        String iccid = DeviceUtils.getIccid(ctx);
        if (iccid == null) {
            iccid = "";
        }
        putEncryptedField(body, "ICCID", iccid);

        String mcc = DeviceUtils.getMcc(ctx);
        putEncryptedField(body, "MCC", mcc);

        String mnc = DeviceUtils.getMnc(ctx);
        putEncryptedField(body, "MNC", mnc);

        putEncryptedField(body, "CUID_ENCRYPT", getCuid(ctx));

        // These last three fields are sent in plain form, not encrypted.
        body.put("AccountTypePrefer", String.valueOf(protocol.getPlatformType()));
        body.put("AppVersionName", AppUtils.getVersionName(this.context));
        body.put("AppVersionCode", AppUtils.getVersionCode(this.context));
        return body;
    }

    /**
     * Any exception or a null result from DeviceId gives "", so CUID_ENCRYPT is always filled.
     */
    private static String getCuid(Context context) {
        String cuid = "";
        try {
            cuid = DeviceId.getCUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cuid == null) {
            return "";
        }
        return cuid;
    }

    /**
     * Encodes the value as UTF-8, encrypts it with clientKey and hex-encodes the result. clientKey
     * must already be generated. On any exception it prints the stack trace and leaves the key
     * unset.
     */
    private void putEncryptedField(JSONObject json, String key, String value) {
        try {
            String text = TextUtils.isEmpty(value) ? "" : value;
            json.put(key, HexUtil.toHex(AesCipher.encrypt(this.clientKey, text.getBytes("utf-8"))));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final byte[] getSessionKey() {
        // Null until buildRequestBody has run once; afterwards it is the key from the most recent
        // build.
        return this.clientKey;
    }

    @Override
    protected final boolean parseResponse(ProtocolContext protocol, int error, Pair2<String, Void> respDes, JSONObject rsp) {
        super.parseResponse(protocol, error, respDes, rsp);
        String backCallUrl = JsonUtils.optString(rsp, "SdkSysBackCallUrl");
        // the system redirect is followed only once
        if (error == 1004 && !TextUtils.isEmpty(backCallUrl) && !this.sysRedirectEnabled) {
            // Stored globally, so getUrl on this and later requests targets the new URL. This
            // check runs before the success branch.
            AppConfig.setGameCallUrl(backCallUrl);
            this.redirected = true;
            this.sysRedirectEnabled = true;
            Logger.logInfo("BaiduPlatformSDK", " sys url redirection.");
            return true;
        }
        if (error == 0) {
            String sessionId = JsonUtils.optString(rsp, "SessionId");
            if (TextUtils.isEmpty(sessionId)) {
                respDes.first = getAbsentError("SessionId");
                return false;
            }
            byte[] token = null;
            try {
                token = sessionId.getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The SessionId must be exactly 32 bytes in UTF-8. For example, 32 ASCII characters
            // pass, while 31 characters, or 32 characters where one is multi-byte, are rejected.
            if (token == null || token.length != 32) {
                respDes.first = getFormatError("SessionId");
                return false;
            }
            SessionData sessionData = new SessionData();
            sessionData.token = token;
            sessionData.sessionKey = this.clientKey;
            // The app info must parse before the session is stored. If it fails, no session is
            // set, although super.parseResponse has already run.
            AppInfo appInfo = parseBaiduConfig(rsp);
            if (appInfo == null) {
                respDes.first = getFormatError("SdkConfig");
                return false;
            }
            protocol.setAppInfo(appInfo);
            Logger.logWarning();
            // The alarm is scheduled before KeepAliveTime is read below, so the first tick uses
            // the previous interval (1800000 ms by default) and only later alarms use the new one.
            KeepAlive.scheduleKeepAlive(this.context);
            protocol.setSession(sessionData);
            respDes.first = "ok";
            PerformanceTagManager.triggerUpload();

            String guideUserToBaidu = JsonUtils.optString(rsp, "GuideUserToBaidu");
            FeatureFlags.DefaultHolder.instance.guideUserToBaidu = "1".equals(guideUserToBaidu);
            String payUrlState = JsonUtils.optString(rsp, "PayUrlState");
            "1".equals(payUrlState);
            AppConfig.resetCashUrl();

            Number keepAliveTime = JsonUtils.optNumber(rsp, "KeepAliveTime");
            // Only positive values replace the interval. The value is in milliseconds, since
            // KeepAlive adds it to elapsedRealtime.
            if (keepAliveTime != null && keepAliveTime.longValue() > 0) {
                KeepAlive.keepAliveInterval = keepAliveTime.longValue();
            }

            // A BackCallUrl that parses as a URL replaces the call URL for later requests; the
            // boolean result is ignored.
            applyBackCallUrl(rsp);
            String paySedu = JsonUtils.optString(rsp, "Seda");
            if (!TextUtils.isEmpty(paySedu)) {
                AppConfig.payToken = paySedu;
            }

            // Each ConfigureVersion entry is handled on its own, and a missing or empty one only
            // logs a warning.
            boolean ok = false;
            JSONObject configureVersion = rsp.optJSONObject("ConfigureVersion");
            if (configureVersion != null) {
                String basicConfigVer = JsonUtils.optString(configureVersion, "BasicConfigVer");
                if (!TextUtils.isEmpty(basicConfigVer)) {
                    protocol.setToken(basicConfigVer);
                    ok = true;
                }
            }
            if (!ok) {
                Logger.logWarning();
            }

            // ServerTime feeds ServerClock; a missing or unparseable value only logs a warning.
            if (!syncServerTime(rsp)) {
                Logger.logWarning();
            }

            ok = false;
            JSONObject configureVersion2 = rsp.optJSONObject("ConfigureVersion");
            if (configureVersion2 != null) {
                String errorDescVer = JsonUtils.optString(configureVersion2, "ErrorDescVer");
                if (!TextUtils.isEmpty(errorDescVer)) {
                    ProtocolContext.reportEvent(this.context, errorDescVer);
                    ok = true;
                }
            }
            if (!ok) {
                Logger.logWarning();
            }

            ok = false;
            JSONObject configureVersion3 = rsp.optJSONObject("ConfigureVersion");
            if (configureVersion3 != null) {
                String payConfigVer = JsonUtils.optString(configureVersion3, "PayConfigVer");
                if (!TextUtils.isEmpty(payConfigVer)) {
                    ProtocolContext.reportPayEvent(this.context, payConfigVer);
                    ok = true;
                }
            }
            if (!ok) {
                Logger.logWarning();
            }

            if (!saveRealNameAuthVersion(this.context, rsp)) {
                Logger.logWarning();
            }

            ProtocolContext.runInBackground(this.context);
            // Cleared only on this success path; error replies leave it as it was.
            FeatureFlags.DefaultHolder.instance.initPending = false;

            // Each SdkConfig section has its own try, so a malformed section does not stop the
            // ones after it.
            try {
                JSONObject sdkConfig = rsp.optJSONObject("SdkConfig");
                if (sdkConfig != null) {
                    JSONObject sdk91 = sdkConfig.optJSONObject("sdk_91");
                    if (sdk91 != null) {
                        String openLogin = JsonUtils.optString(sdk91, "OpenLogin");
                        // Any value other than "1", including a missing one, closes the login
                        // entrance. If sdk_91 itself is absent, the preference is left unchanged.
                        if ("1".equals(openLogin)) {
                            LoginPrefs.setLoginEntranceOpen(this.context, true);
                        } else {
                            LoginPrefs.setLoginEntranceOpen(this.context, false);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            try {
                JSONObject sdkConfig = rsp.optJSONObject("SdkConfig");
                if (sdkConfig != null) {
                    JSONObject sdkPerf = sdkConfig.optJSONObject("sdk_perf");
                    if (sdkPerf != null) {
                        String open = JsonUtils.optString(sdkPerf, "Open");
                        if ("1".equals(open)) {
                            FeatureFlags.DefaultHolder.instance.perfOpen = true;
                        } else {
                            FeatureFlags.DefaultHolder.instance.perfOpen = false;
                        }
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }

            try {
                JSONObject sdkConfig = rsp.optJSONObject("SdkConfig");
                if (sdkConfig != null) {
                    JSONObject sdkAuth = sdkConfig.optJSONObject("sdk_RealNameAuth");
                    if (sdkAuth != null) {
                        String openNew = JsonUtils.optString(sdkAuth, "Open");
                        FeatureFlags.DefaultHolder.instance.realNameAuthOpen = "1".equals(openNew);
                        String force = JsonUtils.optString(sdkAuth, "Force");
                        FeatureFlags.DefaultHolder.instance.realNameAuthForce = "1".equals(force);
                        String checkWay = JsonUtils.optString(sdkAuth, "CheckWay");
                        // Only "2" turns the default check off, so a missing CheckWay leaves it
                        // true.
                        FeatureFlags.DefaultHolder.instance.realNameCheckDefault = "2".equals(checkWay) ? false : true;
                    }
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }

            saveSchemes(this.context, rsp);
        } else if (error == 1002) {
            // The server sends a new public key. Clearing the cache below forces the next build to
            // read the freshly stored "pkm" value.
            String pubKey = JsonUtils.optString(rsp, "PubKey");
            if (TextUtils.isEmpty(pubKey)) {
                respDes.first = getAbsentError("PubKey");
                return false;
            }
            RsaKeyHolder keyCache = protocol.rsaKey;
            keyCache.publicKey = null;
            SharedPreferences.Editor editor = this.context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
            editor.putString("pkm", CryptoUtil.encode(pubKey));
            // commit writes synchronously, so the key is in preferences before a following request
            // builds its body.
            editor.commit();
            this.redirected = true;
        } else if (error == 1003) {
            // On 1003 the current login is dropped and redirected is set; there is no session
            // update.
            protocol.logout(this.context);
            this.redirected = true;
        }
        return true;
    }

    /**
     * Returns false and leaves the preference unchanged when the version is missing or empty. A
     * non-numeric value is stored as 0; for example "3" stores 3 and "v3" stores 0.
     */
    private static boolean saveRealNameAuthVersion(Context context, JSONObject rsp) {
        JSONObject cfgVerJsonObj = rsp.optJSONObject("ConfigureVersion");
        if (cfgVerJsonObj == null) {
            return false;
        }
        String realNameVersion = JsonUtils.optString(cfgVerJsonObj, "RealNameAuthVer");
        if (TextUtils.isEmpty(realNameVersion)) {
            return false;
        }
        int version = 0;
        try {
            version = Integer.valueOf(realNameVersion).intValue();
        } catch (Exception e) {
            version = 0;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putInt("authenticate_version", version);
        editor.commit();
        return true;
    }

    private static boolean applyBackCallUrl(JSONObject rsp) {
        String backCallUrl = JsonUtils.optString(rsp, "BackCallUrl");
        if (backCallUrl != null) {
            // The value is trimmed first, so a value made only of spaces counts as empty and
            // returns false.
            backCallUrl = backCallUrl.trim();
        }
        if (TextUtils.isEmpty(backCallUrl)) {
            return false;
        }
        try {
            // Constructing a URL is used only as a check. A value without a scheme throws
            // MalformedURLException, so it returns false and the call URL is kept.
            new URL(backCallUrl);
            AppConfig.setGameCallUrl(backCallUrl);
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null unless SdkConfig.sdk_baidu has non-empty appid, appkey and tpl. Any exception
     * while reading also yields null.
     */
    private static AppInfo parseBaiduConfig(JSONObject rsp) {
        try {
            JSONObject sdkConfig = rsp.optJSONObject("SdkConfig");
            if (sdkConfig == null) {
                return null;
            }
            JSONObject sdkBaidu = sdkConfig.optJSONObject("sdk_baidu");
            if (sdkBaidu == null) {
                return null;
            }
            String appId = JsonUtils.optString(sdkBaidu, "appid");
            String appKey = JsonUtils.optString(sdkBaidu, "appkey");
            String tpl = JsonUtils.optString(sdkBaidu, "tpl");
            if (TextUtils.isEmpty(appId)) {
                return null;
            }
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(tpl)) {
                return null;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.appId = appId;
            appInfo.appKey = appKey;
            appInfo.template = tpl;
            return appInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void saveSchemes(Context context, JSONObject rsp) {
        StringBuffer schemes = new StringBuffer();
        try {
            JSONObject sdkConfig = rsp.optJSONObject("SdkConfig");
            if (sdkConfig == null) {
                return;
            }
            JSONArray jsonArr = sdkConfig.optJSONArray("sdk_scheme");
            if (jsonArr == null) {
                return;
            }
            // stored as a '#'-terminated list
            for (int index = 0; index < jsonArr.length(); index++) {
                // Every element must be a JSON object; anything else throws, and the catch below
                // skips saving entirely. Empty schemes are dropped, so
                // [{"scheme":"a"},{"scheme":""},{"scheme":"b"}] gives "a#b#".
                String scheme = JsonUtils.optString((JSONObject) jsonArr.get(index), "scheme");
                if (!TextUtils.isEmpty(scheme)) {
                    schemes.append(scheme);
                    schemes.append("#");
                }
            }
            String supportSchemesData = schemes.toString();
            // An empty result leaves any previously stored scheme list in place.
            if (!TextUtils.isEmpty(supportSchemesData)) {
                SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
                editor.putString("support_scheme_data", supportSchemesData);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"SimpleDateFormat"})
    private static boolean syncServerTime(JSONObject rsp) {
        String timestamp = JsonUtils.optString(rsp, "ServerTime");
        if (TextUtils.isEmpty(timestamp)) {
            return false;
        }
        // Parsed with the device's default time zone and expected to match "yyyy-MM-dd HH:mm:ss".
        // A mismatched format returns false without touching ServerClock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date parsedDate = format.parse(timestamp);
            ServerClock.syncServerTime(parsedDate.getTime());
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Keeps only letters and digits, then uppercases with the default locale. A null or empty MAC
     * gives "".
     */
    private static String getNormalizedDeviceId(Context context) {
        int index;
        String mac = DeviceUtils.getDeviceMac(context);
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        StringBuilder normalized = new StringBuilder();
        for (index = 0; index < mac.length(); index++) {
            char chr = mac.charAt(index);
            if (Character.isLetterOrDigit(chr)) {
                normalized.append(chr);
            }
        }
        return normalized.toString().toUpperCase(Locale.getDefault());
    }

    @Deprecated
    private static String getMacAddress(Context context) {
        int index;
        // Both a null WifiManager and a null connection info give an empty string, and so an empty
        // result.
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddr = "";
        if (manager != null) {
            WifiInfo info = manager.getConnectionInfo();
            macAddr = info == null ? "" : info.getMacAddress();
        }
        if (TextUtils.isEmpty(macAddr)) {
            return "";
        }
        StringBuilder normalized = new StringBuilder();
        for (index = 0; index < macAddr.length(); index++) {
            char chr = macAddr.charAt(index);
            if (Character.isLetterOrDigit(chr)) {
                normalized.append(chr);
            }
        }
        return normalized.toString().toUpperCase(Locale.getDefault());
    }

    @Override
    protected final String getUrl() {
        // Prefers the current global call URL, which a redirect or BackCallUrl may have changed
        // since creation, and falls back to the base class only when it is empty.
        if (!TextUtils.isEmpty(AppConfig.gameCallUrl)) {
            return AppConfig.gameCallUrl;
        }
        return super.getUrl();
    }
}
