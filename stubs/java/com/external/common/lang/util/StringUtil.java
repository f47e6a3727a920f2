package com.external.common.lang.util;

/**
 * Stands in for the outside string helper library's StringUtil (not served by any registry):
 * only the member the SDK calls.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
