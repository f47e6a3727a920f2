/*
 * Reads typed fields from server JSON without throwing. Every getter goes through value, which
 * turns a missing key or a JSON null into null. Each getter then accepts its own type or a string
 * it can convert, and returns null for anything else. The opt and getStringField methods are plain
 * aliases.
 */
package com.baidu.platformsdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 读取服务端 JSON 的字段：字段缺失、为 null 或类型不符时返回 null，不抛异常
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    private static Object value(JSONObject json, String key) {
        // isNull is true both for an absent key and for JSONObject.NULL, so callers never see the
        // NULL sentinel.
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return json.opt(key);
    }

    /** 字符串字段（数字、布尔值按文本返回） */
    public static String getString(JSONObject json, String key) {
        Object v = value(json, key);
        // Values that are not strings become text, e.g. 12 gives "12" and true gives "true".
        return v == null ? null : String.valueOf(v);
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static String getStringField(JSONObject json, String key) {
        return getString(json, key);
    }

    /** 数字字段；数字形式的字符串也会被解析 */
    public static Number getNumber(JSONObject json, String key) {
        Object v = value(json, key);
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof String) {
            // The string is trimmed first so " 42 " still parses. Long is tried before Double so
            // "42" stays an integer, while "4.5" falls through to Double and "abc" gives null.
            String s = ((String) v).trim();
            try {
                return Long.valueOf(s);
            } catch (NumberFormatException e) {
                try {
                    return Double.valueOf(s);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }

    public static Number optNumber(JSONObject json, String key) {
        return getNumber(json, key);
    }

    /** 布尔字段；"true"/"false" 字符串也会被解析 */
    public static Boolean getBoolean(JSONObject json, String key) {
        Object v = value(json, key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            // Case is ignored after trimming, so " TRUE " gives TRUE. Other strings such as "yes",
            // and numbers such as 1, give null.
            if ("true".equalsIgnoreCase(s)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(s)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    public static Boolean optBoolean(JSONObject json, String key) {
        return getBoolean(json, key);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        Object v = value(json, key);
        // A string that holds array text is not parsed, so it also gives null.
        return v instanceof JSONArray ? (JSONArray) v : null;
    }

    /** 解析 JSON 对象文本，失败时返回 null */
    public static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The text of a JSON array, or malformed text, makes the constructor throw, so the
            // result is null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** 按字符集把字节转为字符串，字符集不支持时返回 null */
    public static String bytesToString(byte[] data, String charset) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
