/*
 * Builds and parses the configuration request: action code 23, encryption type 0, sent to the game
 * call address. A successful reply is accepted only if six keys all have non-empty string values.
 * In that case the whole response is wrapped in a JsonHolder as the parsed value. On the first
 * missing key the parsed message becomes a format error naming that key, and parsing returns
 * false.
 */
package com.baidu.platformsdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 配置请求实现
 */
public final class ConfigRequest extends ProtocolRequest<JsonHolder> {
    private ConfigRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    /**
     * The only way to build one. The address captured here is the creation-time gameCallUrl, but
     * getUrl rereads it when the request is sent.
     */
    public static ConfigRequest createConfigRequest(Context context) {
        ConfigRequest request = new ConfigRequest(context, AppConfig.gameCallUrl, ProtocolContext.getInstance());
        request.setEncryptType(0);
        request.act = 23;
        return request;
    }

    /**
     * 校验必需字段并解析配置
     */
    @Override
    protected final boolean parseResponse(ProtocolContext context, int error, Pair2<String, JsonHolder> parsed, JSONObject result) {
        // The parent's return value is discarded; the outcome is decided below.
        super.parseResponse(context, error, parsed, result);

        if (error == 0) {
            //找回密码URL
            final List<String> keyList = new ArrayList<String>(6);
            keyList.add("GetPassword_UserBaidu");
            keyList.add("GetPassword_UserDuoku");
            keyList.add("GetPassword_User91");
            keyList.add("GetPassword_Pay91");
            //公告提示时间间隔
            keyList.add("AnnounceTimeInterval");
            //帐户注册地址
            keyList.add("BaiduPassportReigster_Url");

            Pair2<Boolean, String> validate = null;
            //验证返回的JSON有效性
            for (int i = 0, size = keyList.size(); i < size; i++) {
                String key = keyList.get(i);
                String value = JsonUtils.getString(result, key);
                if (TextUtils.isEmpty(value)) {
                    validate = new Pair2<Boolean, String>(Boolean.FALSE, key);
                    break;
                }
            }

            //所有字段都被成功解析
            if (validate == null) {
                validate = new Pair2<Boolean, String>(Boolean.TRUE, null);
            }

            // A reference comparison is enough here, because validate only ever holds the
            // Boolean.FALSE or Boolean.TRUE constants.
            if (validate.first == Boolean.FALSE) {
                parsed.first = getFormatError(validate.second);
                return false;
            } else {
                parsed.second = new JsonHolder(result);
                return true;
            }
        }

        // For a non-zero error it returns true and leaves parsed as the parent set it.
        return true;
    }

    @Override
    protected final String getUrl() {
        // Prefers the current gameCallUrl, so setServerUrl or setGameCallUrl calls made after
        // creation still take effect; a null or empty value falls back to the parent's address.
        if (!TextUtils.isEmpty(AppConfig.gameCallUrl)) {
            return AppConfig.gameCallUrl;
        }
        return super.getUrl();
    }

}
