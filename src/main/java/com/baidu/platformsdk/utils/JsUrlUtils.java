/*
 * Puts the current access token in place of ACCESSTOKEN_PLACEHOLDER in javascript: URLs. Any other
 * URL, a URL without the placeholder, or one whose token lookup throws comes back unchanged.
 */
package com.baidu.platformsdk.utils;

import android.text.TextUtils;

import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.config.AppConfig;

/**
 * Handle URL with js prefix
 */
public final class JsUrlUtils {

    /**
     * Process javascript: URL
     * 
     * @param url original URL
     * @return processed URL, or the URL unchanged if it is not a javascript URL
     */
    public final static String processJavascriptUrl(final String url) {
        // The scheme is the text before the first colon; for "JavaScript:run()" that is
        // "JavaScript", which then passes the check below.
        if (!TextUtils.isEmpty(url) && (url.indexOf(":") != -1) &&
                isJavascriptProtocol(url.substring(0, url.indexOf(":")))) {
            try {
                if (url.indexOf("ACCESSTOKEN_PLACEHOLDER") == -1) {
                    return url;
                }
                String token = "";
                GameUpdateManager.getInstance();
                token = GameUpdateManager.getAccessToken();

                // A null token becomes empty, so the placeholder is removed rather than replaced
                // by "null".
                if (token == null) {
                    token = "";
                }
                return url.replace("ACCESSTOKEN_PLACEHOLDER", token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }
        return url;
    }

    private static boolean isJavascriptProtocol(String protocol) {
        // The scheme is lowercased with AppConfig.locale, and characters outside the kept set,
        // such as spaces, are stripped before comparing. So "Java Script" becomes "javascript" and
        // matches.
        protocol = protocol.toLowerCase(AppConfig.locale).replaceAll("[^a-z0-9/+/-/.]", "")
                .trim();
        if (protocol.equalsIgnoreCase("javascript")) {
            return true;
        } else {
            return false;
        }
    }

}
