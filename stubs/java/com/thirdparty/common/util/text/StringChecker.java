package com.thirdparty.common.util.text;

/**
 * Stands in for the outside text helper library's StringChecker (not served by any registry):
 * only the member the SDK calls.
 */
public final class StringChecker {
    private StringChecker() {
    }

    /** True for null or "", a value the caller cannot use. */
    public static boolean isInvalid(String s) {
        return s == null || s.length() == 0;
    }
}
