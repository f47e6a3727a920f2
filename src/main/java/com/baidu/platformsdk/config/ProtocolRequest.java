/*
 * Turns one SDK call into a binary packet and turns the server's reply into a result for a
 * callback. buildPacket writes a 64-byte header (session token, version, encrypt type, act, app
 * id, MD5 checksum fragment) and then the JSON body from buildRequestBody, encoded as plain, gzip
 * or AES. addHeaders adds device and app HTTP headers. onReceive base64-decodes the reply, reads
 * the status from its 32-byte header, verifies the checksum, decodes the body and passes the JSON
 * to the subclass's parseResponse, or first shows an error dialog. The outcome lands in the
 * mResult fields, which dispatchCallback delivers, so onReceive must finish before dispatching.
 */
package com.baidu.platformsdk.config;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.baidu.mobstat.HexEncoder;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.ActivityLauncher;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ErrorDialogActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.crypto.AesCipher;
import com.baidu.platformsdk.crypto.ShortConverter;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login.Passport;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.MetaDataUtil;
import com.baidu.platformsdk.utils.UniqueIdUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance serves one exchange; T is the data type parseResponse produces for the callback.
 */
public class ProtocolRequest<T> {
    private static final int CHECKSUM_INDEX_POS = 7;
    private static final int CHECKSUM_POS = 8;
    /**
     * Bound for the random checksum offset: nextInt returns 0..28, so offset plus 4 is at most 32,
     * the length of a hex MD5 string.
     */
    private static final int CHECKSUM_VALUE_MAX = 29;
    private static final String HEADER_GRAY = "Gray";
    private static final String HEADER_TRACEID = "traceId";
    private static final String HEADER_V2_BAIDU_OAUTH_ID = "BaiduOauthID";
    private static final String HEADER_V2_FW_VERSION = "FWVersion";
    private static final String HEADER_V2_JAILBREAK = "Jailbreak";
    private static final String HEADER_V2_NETWORK = "Network";
    private static final String HEADER_V2_PHONE_TYPE = "PhoneType";
    private static final String HEADER_V2_PLATFORM = "Platform";
    private static final String HEADER_V2_RESOLUTION = "Resolution";
    private static final String HEADER_V2_SDK_TYPE = "SDKType";
    private static final String HEADER_V2_VALUE_SDK_VERSION = "1.6.0.3";
    private static final String JSON_FIELD_BTN_ONE_MSG = "BtnOneMsg";
    private static final String JSON_FIELD_BTN_ONE_TYPE = "BtnOneType";
    private static final String JSON_FIELD_BTN_ONE_URL = "BtnOneUrl";
    private static final String JSON_FIELD_BTN_TWO_MSG = "BtnTwoMsg";
    private static final String JSON_FIELD_BTN_TWO_TYPE = "BtnTwoType";
    private static final String JSON_FIELD_BTN_TWO_URL = "BtnTwoUrl";
    private static final String JSON_FIELD_CONTENT = "Content";
    private static final String JSON_FIELD_ERROR_CODE = "ErrorCode";
    private static final String JSON_FIELD_ERROR_MSG = "ErrorMsg";
    private static final String JSON_FIELD_RESULT_CODE = "ResultCode";
    private static final String LOGIN_REQ_TOKEN = "AccessToken";
    /**
     * Request header byte that holds the random checksum offset; responses keep theirs at
     * CHECKSUM_INDEX_POS instead.
     */
    private static final int SIGNATURE_SNUM_INDEX = 37;
    private static final String TAG = "BaiduPlatformSDK";
    private String mRequestUrl;
    public Context context;
    /**
     * -1 means unset, and buildPacket then leaves header bytes 35..36 zero; act 0 also adds the
     * AppId and BaiduOauthID headers.
     */
    public short act = -1;
    /**
     * Copied from ProtocolContext.appId in the constructor, so later changes to appId do not reach
     * this request.
     */
    private long mAppId = -1;
    /**
     * -1 until setEncryptType is called; with -1, buildPacket leaves header byte 34 zero and sends
     * an empty body.
     */
    int mEncryptType = -1;
    protected ProtocolContext mContext;
    /**
     * Used by the error-dialog path in onReceive, which dispatches to it after the user answers
     * the dialog.
     */
    ICallback<T> mCallback;
    /**
     * Set when onReceive hands the response to the error dialog, whose callback then decides the
     * result.
     */
    protected boolean errorShown = false;
    /**
     * Integer.MIN_VALUE marks "no result yet"; onReceive leaves it there for a header-only success
     * reply and resets it to this on the dialog path.
     */
    public int mResultCode = Integer.MIN_VALUE;
    public String mResultDesc;
    private T mResultData;

    protected ProtocolRequest(Context context, String url, ProtocolContext protocolContext) {
        this.mRequestUrl = url;
        // Keeps the application context so the request does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.mContext = protocolContext;
        this.mAppId = this.mContext.appId;
    }

    protected String getUrl() {
        return null;
    }

    /**
     * A non-empty getUrl override replaces the constructor URL and is remembered for later calls;
     * otherwise the constructor URL is returned.
     */
    final String getConfigUrl() {
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            this.mRequestUrl = url;
        }
        return this.mRequestUrl;
    }

    /**
     * Null without a session; with encrypt type 4, both encoding and decoding then throw and the
     * body is dropped.
     */
    protected byte[] getSessionKey() {
        SessionData session = this.mContext.getSession();
        if (session == null) {
            return null;
        }
        return session.sessionKey;
    }

    protected void onResult(int resultCode, String message, T data) {
        Logger.debug(TAG, "ACT:" + this.act + ",resultCode:" + resultCode + ",resultDesc:" + message);
    }

    /**
     * Runs the onResult hook first, then the caller's callback with the same three values; an
     * exception from either is printed and swallowed.
     */
    final void dispatchCallback(ICallback<T> finalCallback) {
        try {
            onResult(this.mResultCode, this.mResultDesc, this.mResultData);
            if (finalCallback != null) {
                finalCallback.onCallback(this.mResultCode, this.mResultDesc, this.mResultData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void onCancel() {
        Logger.debug(TAG, "request cancel");
    }

    final void setResult(int code, String desc) {
        this.mResultCode = code;
        this.mResultDesc = desc;
    }

    final void setResultWithData(int code, String desc, T data) {
        this.mResultCode = code;
        this.mResultDesc = desc;
        this.mResultData = data;
    }

    /**
     * Only 0 (raw bytes), 1 (gzip) and 4 (AES with the session key) are handled by buildPacket and
     * decryptBody.
     */
    public final void setEncryptType(int type) {
        this.mEncryptType = type;
        switch (type) {
            case 0:
            case 1:
            case 4:
                return;
            default:
                throw new RuntimeException("unknown et.");
        }
    }

    /**
     * Subclass hook: put a message in respDes.first and data in respDes.second, and return true on
     * success. On false, first becomes the error text with code -2; on true, first is used only
     * when the response's Result text is empty.
     */
    protected boolean parseResponse(ProtocolContext context, int resultCode, Pair2<String, T> respDes, JSONObject json) {
        return false;
    }

    /**
     * Subclass hook for the JSON body; null, or a body that serializes to empty, sends the 64-byte
     * header alone.
     */
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        return null;
    }

    /**
     * Byte 0 of the reply chooses how everything after the 32-byte header is decoded. An unknown
     * type, a missing session key or a failed gunzip or AES step gives null, which onReceive
     * reports as a decrypt error.
     */
    private byte[] decryptBody(byte[] body) {
        byte encryptType = body[0];
        try {
            int encryptedLen = body.length - 32;
            byte[] b = null;
            switch (encryptType) {
                case 0:
                    b = new byte[encryptedLen];
                    System.arraycopy(body, 32, b, 0, encryptedLen);
                    break;
                case 1:
                    b = gunzip(body, encryptedLen);
                    break;
                case 4:
                    b = decryptWithSession(getSessionKey(), body, encryptedLen);
                    break;
                default:
                    break;
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean verifyChecksum(byte[] body) {
        try {
            // The digest covers only the bytes after the 32-byte header.
            byte[] payload = new byte[body.length - 32];
            System.arraycopy(body, 32, payload, 0, payload.length);
            String md5 = HexEncoder.md5Hex(payload, false);
            if (md5 == null) {
                return false;
            }
            // byte 7 holds the offset of the 4-char MD5 fragment stored at bytes 8..11
            byte start = body[CHECKSUM_INDEX_POS];
            // Rejects offsets that would run past the hex digest, e.g. offset 30 on a 32-character
            // string.
            if (start + 4 > md5.length()) {
                return false;
            }
            md5 = md5.substring(start, start + 4);
            // The comparison ignores case, so an uppercase fragment from the server still matches.
            if (!new String(body, CHECKSUM_POS, 4, "utf-8").equalsIgnoreCase(md5)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A decode failure gives an empty array, which onReceive then rejects through its size check.
     */
    private static byte[] base64Decode(byte[] data) {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Only a top-level JSON object comes back: an array or plain text fails the final cast, the
     * exception is caught and null is returned.
     */
    private static JSONObject parseJson(byte[] body) {
        try {
            Object result;
            if (body == null) {
                result = null;
            } else {
                Object value = null;
                String decodedStr = JsonUtils.bytesToString(body, "utf-8");
                if (decodedStr != null) {
                    decodedStr = decodedStr.trim();
                    if (decodedStr.startsWith("{") || decodedStr.startsWith("[")) {
                        value = new JSONTokener(decodedStr).nextValue();
                    }
                }
                if (value == null) {
                    value = decodedStr;
                }
                result = value;
            }
            return (JSONObject) result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses one raw reply into mResultCode, mResultDesc and mResultData. Every decoding failure
     * stores -2 with the localized request-data-error string. The caller dispatches afterwards,
     * except on the error-dialog path, where the dialog callback dispatches.
     */
    final void onReceive(byte[] rawContent) {
        if (rawContent.length == 0) {
            setResult(-2, getDataError("receive size error"));
            return;
        }
        byte[] content = base64Decode(rawContent);
        if (content == null) {
            setResult(-2, getDataError("decrypt error"));
            return;
        }
        // Replies carry a 32-byte header, half the size of the request header.
        if (content.length < 32) {
            setResult(-2, getDataError("receive size error"));
            return;
        }
        // little-endian status code stored at bytes 3..6 of the header
        byte[] intBuf = new byte[4];
        // Example: bytes 12 00 00 00 give status 18; a byte 0xFF is read as -1 and raised to 255
        // by adding 256.
        System.arraycopy(content, 3, intBuf, 0, 4);
        int value = 0;
        for (int idx = 0; idx < 3; idx++) {
            if (intBuf[3 - idx] < 0) {
                value += intBuf[3 - idx] + 256;
            } else {
                value += intBuf[3 - idx];
            }
            value *= 256;
        }
        int status = intBuf[0] < 0 ? value + intBuf[0] + 256 : value + intBuf[0];
        // Status 2 drops the session and keep-alive through logout; status 18 only clears the
        // stored login and removes the nativeAutoLogin preference. Both notify the login-invalid
        // handler first.
        switch (status) {
            case 2:
                this.mContext.onLoginStateInvalid(this.context);
                this.mContext.logout(this.context);
                break;
            case 18:
                this.mContext.onLoginStateInvalid(this.context);
                this.mContext.disconnect(this.context);
                PrefsStore.getInstance(this.context).remove("nativeAutoLogin");
                break;
            default:
                break;
        }
        // Any non-zero status ends parsing here, with the code and message from fetchResult.
        if (status != 0) {
            Pair2<Integer, String> result = ProtocolContext.fetchResult(this.context, status);
            setResult(result.first.intValue(), result.second);
            Logger.trace();
            return;
        }
        // A success reply with no body leaves the result at its initial sentinel values.
        if (content.length == 32) {
            return;
        }
        if (!verifyChecksum(content)) {
            setResult(-2, getDataError("checksum error"));
            return;
        }
        byte[] decrypted = decryptBody(content);
        if (decrypted == null) {
            setResult(-2, getDataError("decrypt error"));
            return;
        }
        final JSONObject json = parseJson(decrypted);
        Logger.trace();
        if (json == null) {
            setResult(-2, getDataError("json error"));
            return;
        }
        // ResultCode must be present and must parse as an int; either failure stores -2.
        String resultCodeText = json.optString(JSON_FIELD_RESULT_CODE, null);
        if (TextUtils.isEmpty(resultCodeText)) {
            setResult(-2, getAbsentError(JSON_FIELD_RESULT_CODE));
            return;
        }
        final int code;
        try {
            code = Integer.parseInt(resultCodeText);
        } catch (NumberFormatException e) {
            setResult(-2, getFormatError(JSON_FIELD_RESULT_CODE));
            return;
        }
        final String desc = json.optString("Result", null);
        // A non-zero ResultCode is stored now, but parsing goes on, so parseResponse or the dialog
        // path may replace it.
        if (code != 0) {
            setResult(code, desc);
        }
        String errorCodeText = json.optString(JSON_FIELD_ERROR_CODE, null);
        // Stays -2 when ErrorCode is missing or not numeric, and -2 is never -5000, so such
        // replies take the normal path.
        int errorCode = -2;
        try {
            errorCode = Integer.parseInt(errorCodeText);
        } catch (NumberFormatException e) {
        }
        // ErrorCode -5000 carries a dialog description under ErrorMsg. The result is first reset
        // to MIN_VALUE with empty text. If Content, BtnOneMsg or a numeric BtnOneType is missing,
        // parsing stops with no result and no dialog.
        if (errorCode == -5000) {
            setResult(Integer.MIN_VALUE, "");
            JSONObject jsonObject = json.optJSONObject(JSON_FIELD_ERROR_MSG);
            if (jsonObject == null) {
                return;
            }
            String contentMsg = jsonObject.optString(JSON_FIELD_CONTENT, null);
            if (TextUtils.isEmpty(contentMsg)) {
                return;
            }
            String btnOneMsg = jsonObject.optString(JSON_FIELD_BTN_ONE_MSG, null);
            if (TextUtils.isEmpty(btnOneMsg)) {
                return;
            }
            String type = jsonObject.optString(JSON_FIELD_BTN_ONE_TYPE, null);
            if (TextUtils.isEmpty(type)) {
                return;
            }
            int btnOneType;
            try {
                btnOneType = Integer.parseInt(type);
            } catch (NumberFormatException e2) {
                return;
            }
            String btnOneUrl = jsonObject.optString(JSON_FIELD_BTN_ONE_URL, null);
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.contentMsg = contentMsg;
            errorInfo.btnOneMsg = btnOneMsg;
            errorInfo.btnOneType = btnOneType;
            errorInfo.btnOneUrl = btnOneUrl;
            // The second button is optional; it is kept only when its message and a numeric type
            // are both present, and its URL may be null.
            String btnTwoMsg = jsonObject.optString(JSON_FIELD_BTN_TWO_MSG, null);
            if (!TextUtils.isEmpty(btnTwoMsg)) {
                String btnTwoType = jsonObject.optString(JSON_FIELD_BTN_TWO_TYPE, null);
                String btnTwoUrl = jsonObject.optString(JSON_FIELD_BTN_TWO_URL, null);
                if (!TextUtils.isEmpty(btnTwoType)) {
                    try {
                        int level = Integer.parseInt(btnTwoType);
                        errorInfo.btnTwoMsg = btnTwoMsg;
                        errorInfo.btnTwoType = level;
                        errorInfo.btnTwoUrl = btnTwoUrl;
                    } catch (NumberFormatException e3) {
                    }
                }
            }
            // From here on, the result is set by the dialog callback rather than by this method.
            this.errorShown = true;
            Logger.trace();
            Intent intent = new Intent(this.context, AssistActivity.class);
            // Needed because the activity is started from the application context rather than from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle_key_error_msg", errorInfo);
            // The callback captures code, desc and json so it can finish parsing once the dialog
            // returns.
            AssistActivity.setInvoker(new ActivityLauncher(new ICallback() {
                @Override
                public final void onCallback(int resultCode, String message, Object data) {
                    Logger.trace();
                    // -5001 from the dialog resumes normal parsing, as if no dialog had been
                    // shown; any other answer stores -2 with empty text. Both branches then
                    // dispatch mCallback.
                    if (resultCode == -5001) {
                        Pair2<String, T> resp = new Pair2<>(null, null);
                        if (!ProtocolRequest.this.parseResponse(ProtocolRequest.this.mContext, code, resp, json)) {
                            ProtocolRequest.this.setResult(-2, resp.first);
                        } else {
                            String respDesc = !TextUtils.isEmpty(desc) ? desc : resp.first;
                            ProtocolRequest.this.setResultWithData(code, respDesc, resp.second);
                        }
                    } else {
                        ProtocolRequest.this.setResult(-2, "");
                    }
                    ProtocolRequest.this.dispatchCallback(ProtocolRequest.this.mCallback);
                }
            }, ErrorDialogActivity.class));
            this.context.startActivity(intent);
            return;
        }
        // Normal path: the subclass decides success, and a non-empty Result text takes priority
        // over its message.
        Pair2<String, T> respDesc = new Pair2<>(null, null);
        if (!parseResponse(this.mContext, code, respDesc, json)) {
            setResult(-2, respDesc.first);
            return;
        }
        setResultWithData(code, !TextUtils.isEmpty(desc) ? desc : respDesc.first, respDesc.second);
    }

    /**
     * Reads len bytes starting at offset 32 of origin, which skips the header without copying it;
     * returns null if decompression fails.
     */
    private static byte[] gunzip(byte[] origin, int len) {
        ByteArrayOutputStream out;
        GZIPInputStream gin = null;
        try {
            out = new ByteArrayOutputStream(len);
            gin = new GZIPInputStream(new ByteArrayInputStream(origin, 32, len));
            byte[] buf = new byte[1024];
            while (true) {
                int readsize = gin.read(buf);
                if (readsize != -1) {
                    out.write(buf, 0, readsize);
                } else {
                    byte[] byteArray = out.toByteArray();
                    out.close();
                    try {
                        gin.close();
                        return byteArray;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return byteArray;
                    }
                }
            }
        } catch (Exception e2) {
            if (gin != null) {
                try {
                    gin.close();
                    return null;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    return null;
                }
            }
            return null;
        } catch (Throwable th) {
            if (gin != null) {
                try {
                    gin.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Strips the 32-byte header and AES-decrypts the rest; a null key throws, and decryptBody
     * turns that into null.
     */
    private static byte[] decryptWithSession(byte[] sessionKey, byte[] origin, int len) {
        if (sessionKey == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        byte[] bytes = new byte[len];
        System.arraycopy(origin, 32, bytes, 0, len);
        byte[] decrypted;
        try {
            decrypted = AesCipher.decrypt(sessionKey, bytes);
        } catch (Exception e) {
            decrypted = null;
        }
        return decrypted;
    }

    /**
     * Values are URI-encoded, so model names or channels with spaces or non-ASCII characters stay
     * valid header text.
     */
    private static void addHeader(String name, String value, HttpURLConnection connection) {
        connection.addRequestProperty(name, Uri.encode(value));
    }

    /**
     * Adds the device and app headers to every request; the conditional ones follow the checks
     * below. A failure while generating the trace id is printed and that header is left out, so
     * the request still goes ahead.
     */
    final void addHeaders(HttpURLConnection conn) {
        addHeader(HEADER_V2_PLATFORM, "2", conn);
        addHeader("SDKVersion", HEADER_V2_VALUE_SDK_VERSION, conn);
        addHeader(HEADER_V2_FW_VERSION, Build.VERSION.RELEASE, conn);
        addHeader(HEADER_V2_PHONE_TYPE, Build.MODEL, conn);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        addHeader(HEADER_V2_RESOLUTION, dm.widthPixels + "x" + dm.heightPixels, conn);
        addHeader(HEADER_V2_NETWORK, String.valueOf(isWifiConnected(this.context) ? 1 : 0), conn);
        addHeader(HEADER_V2_JAILBREAK, "0", conn);
        addHeader("ChannelID", this.mContext.getChannelId(), conn);
        // Debug is sent only when AppConfig.errorMode is SPECIAL.
        if (AppConfig.errorMode == com.baidu.platformsdk.LoginSession.SessionMode.SPECIAL) {
            addHeader("Debug", "1", conn);
        }
        // Only act 0 carries the app id, plus BaiduOauthID when a stored passport has a uid.
        if (this.act == 0) {
            addHeader("AppId", String.valueOf(this.mAppId), conn);
            Passport passport = LoginSession.InstanceHolder.instance.getStoredPassport(this.context);
            if (passport != null && passport.account != null && passport.account.uid != null) {
                addHeader(HEADER_V2_BAIDU_OAUTH_ID, passport.account.uid, conn);
            }
        }
        if (FeatureFlags.DefaultHolder.instance.grayMode) {
            addHeader(HEADER_GRAY, "1", conn);
        }
        // A value of -1 leaves out the SDKType header.
        int value = MetaDataUtil.getInt(this.context, "BDSDKType");
        if (value != -1) {
            addHeader(HEADER_V2_SDK_TYPE, String.valueOf(value), conn);
        }
        try {
            addHeader(HEADER_TRACEID, UniqueIdUtils.generateId(this.context), conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    /**
     * True only when the Wi-Fi network is both available and connected; feeds the Network header
     * as 1 or 0.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * Returns an empty array on an I/O failure, which is then sent as an empty body.
     */
    private static byte[] gzipString(String content) {
        try {
            byte[] bytes = content.getBytes("utf-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzipOut = new GZIPOutputStream(out);
            gzipOut.write(bytes);
            gzipOut.flush();
            gzipOut.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * Returns the bare header when the body is empty, and null when the digest is too short for
     * the chosen offset. Returns an empty array on any exception, such as a session token shorter
     * than 32 bytes or a missing session key with type 4.
     */
    final byte[] buildPacket() {
        try {
            // 64-byte header: session token, protocol version, encrypt type, act,
            // checksum offset and fragment, app id; the body follows it
            byte[] header = new byte[64];
            Arrays.fill(header, (byte) 0);
            SessionData sessionData = this.mContext.getSession();
            byte[] sessionToken = sessionData == null ? null : sessionData.token;
            if (sessionToken != null) {
                // Copies exactly 32 bytes, so the session token must be at least that long.
                System.arraycopy(sessionToken, 0, header, 0, 32);
            }
            System.arraycopy(ShortConverter.toBytes((short) 3), 0, header, 32, 2);
            if (this.mEncryptType != -1) {
                header[34] = (byte) this.mEncryptType;
            }
            if (this.act != -1) {
                System.arraycopy(ShortConverter.toBytes(this.act), 0, header, 35, 2);
            }
            // Little-endian: app id 258 (0x0102) becomes 02 01 followed by six zero bytes at
            // offsets 42..49.
            if (this.mAppId != -1) {
                byte[] id = new byte[8];
                id[0] = (byte) ((int) (this.mAppId & 255));
                id[1] = (byte) ((int) ((this.mAppId >> 8) & 255));
                id[2] = (byte) ((int) ((this.mAppId >> 16) & 255));
                id[3] = (byte) ((int) ((this.mAppId >> 24) & 255));
                id[4] = (byte) ((int) ((this.mAppId >> 32) & 255));
                id[5] = (byte) ((int) ((this.mAppId >> 40) & 255));
                id[6] = (byte) ((int) ((this.mAppId >> 48) & 255));
                id[7] = (byte) ((int) ((this.mAppId >> 56) & 255));
                System.arraycopy(id, 0, header, 42, 8);
            }
            JSONObject jsonReq = buildRequestBody(this.mContext);
            String content = null;
            if (jsonReq != null) {
                try {
                    // An AccessToken key that is present but empty is filled from the cached login
                    // user when that user has a non-empty token; otherwise it stays empty.
                    if (jsonReq.has(LOGIN_REQ_TOKEN) && TextUtils.isEmpty(jsonReq.getString(LOGIN_REQ_TOKEN))) {
                        CachedLoginUser cachedLoginUser = LoginSession.InstanceHolder.instance.getLoginUser();
                        if (!(cachedLoginUser == null || TextUtils.isEmpty(cachedLoginUser.accessToken))) {
                            jsonReq.put(LOGIN_REQ_TOKEN, cachedLoginUser.accessToken);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                content = jsonReq.toString();
            }
            Logger.trace();
            if (TextUtils.isEmpty(content)) {
                return header;
            }
            byte[] bytes = content.getBytes("utf-8");
            byte[] encrypted;
            if (this.mEncryptType == 0) {
                encrypted = bytes;
            } else if (this.mEncryptType == 1) {
                encrypted = gzipString(content);
            } else if (this.mEncryptType == 4) {
                encrypted = encryptWithSession(getSessionKey(), content.getBytes("utf-8"));
            } else {
                encrypted = new byte[0];
            }
            // The checksum covers the encoded body, after gzip or encryption, as verifyChecksum
            // expects for replies. Example: offset 5 stores digest characters 5..8 in header bytes
            // 38..41.
            int random = new Random().nextInt(CHECKSUM_VALUE_MAX);
            header[SIGNATURE_SNUM_INDEX] = (byte) random;
            String checkFragment = HexEncoder.md5Hex(encrypted, false);
            if (checkFragment == null || checkFragment.length() < random + 4) {
                return null;
            }
            System.arraycopy(checkFragment.substring(random, random + 4).getBytes("utf-8"), 0, header, 38, 4);
            byte[] dataBuffer = new byte[header.length + encrypted.length];
            System.arraycopy(header, 0, dataBuffer, 0, header.length);
            System.arraycopy(encrypted, 0, dataBuffer, header.length, encrypted.length);
            return dataBuffer;
        } catch (Exception e2) {
            e2.printStackTrace();
            return new byte[0];
        }
    }

    private static byte[] encryptWithSession(byte[] sessionKey, byte[] origin) throws GeneralSecurityException {
        if (sessionKey != null) {
            return AesCipher.encrypt(sessionKey, origin);
        }
        throw new IllegalArgumentException("Invalid Session");
    }

    /**
     * All three error helpers return the same localized string resource.
     */
    final String getDataError(String msg) {
        return getRequestDataError();
    }

    protected final String getAbsentError(String field) {
        return getRequestDataError();
    }

    protected final String getFormatError(String field) {
        return getRequestDataError();
    }

    private String getRequestDataError() {
        // Resolves the string by resource name through ResourceUtil.
        return this.context.getString(ResourceUtil.getResourceId(this.context, "bdp_request_data_error", "string"));
    }

    protected final String getNetworkError() {
        return this.context.getString(ResourceUtil.getResourceId(this.context, "bdp_request_net_error", "string"));
    }
}
