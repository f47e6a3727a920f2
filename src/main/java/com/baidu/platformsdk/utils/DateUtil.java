/*
 * Wraps SimpleDateFormat with Locale.CHINA for formatting and parsing; the alias methods forward
 * to the same code.
 */
package com.baidu.platformsdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与解析
 */
public final class DateUtil {

    private DateUtil() {
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /**
     * 按 pattern 格式化日期
     */
    public static String format(Date date, String pattern) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /**
     * 按 pattern 解析日期
     *
     * @return 解析失败（或 text 为 null）时返回 null
     */
    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // A default SimpleDateFormat is lenient and stops at the end of a match, so trailing
            // text is ignored; only a ParseException gives null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String text, String pattern) {
        return parse(text, pattern);
    }
}
