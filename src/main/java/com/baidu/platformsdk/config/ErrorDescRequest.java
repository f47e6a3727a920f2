/*
 * Builds and parses the request for the error description table: action code 14 on the game call
 * address. On success the parsed pair becomes ("ok", ErrorDescList object). If that field is
 * missing, the parsed message becomes an absent-field error and parsing returns false.
 */
package com.baidu.platformsdk.config;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 错误码请求
 */
public final class ErrorDescRequest extends ProtocolRequest<JSONObject> {
    private ErrorDescRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static ErrorDescRequest createErrorDescRequest(Context context) {
        ErrorDescRequest request = new ErrorDescRequest(context, AppConfig.gameCallUrl,
                ProtocolContext.getInstance());
        request.setEncryptType(0);
        request.act = 14;
        return request;
    }

    /**
     * 校验并解析错误码列表
     */
    @Override
    protected final boolean parseResponse(ProtocolContext context, int error, Pair2<String, JSONObject> parsed,
            JSONObject result) {
        super.parseResponse(context, error, parsed, result);
        if (error == 0) {
            // optJSONObject gives null both when the key is missing and when its value is not an
            // object, so either case reports the field as absent.
            final JSONObject errorList = result.optJSONObject("ErrorDescList");
            final String fieldName = "ErrorDescList";
            if (errorList == null) {
                parsed.first = getAbsentError(fieldName);
                return false;
            }
            parsed.first = "ok";
            parsed.second = errorList;
        }
        // For a non-zero error it returns true with parsed left as the parent set it.
        return true;
    }

    @Override
    protected final String getUrl() {
        // Rereads gameCallUrl at send time, the same way ConfigRequest does.
        if (!TextUtils.isEmpty(AppConfig.gameCallUrl)) {
            return AppConfig.gameCallUrl;
        }
        return super.getUrl();
    }
}
