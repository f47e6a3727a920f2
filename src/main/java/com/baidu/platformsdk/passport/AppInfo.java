/*
 * Holds passport app settings whose equality treats null and empty strings as the same. equals
 * compares appId, appKey and template through valuesEqual. hashCode maps empty or null fields to
 * 0, so objects that are equal also hash equally.
 */
package com.baidu.platformsdk.passport;

import android.text.TextUtils;

public final class AppInfo {

    public String appId;
    public String appKey;
    public String template;

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // instanceof is false for null as well, so this check alone also rejects null.
        if (!(o instanceof AppInfo)) {
            return false;
        }

        AppInfo app = (AppInfo) o;

        if (!valuesEqual(appId, app.appId)) {
            return false;
        }

        if (!valuesEqual(appKey, app.appKey)) {
            return false;
        }

        if (!valuesEqual(template, app.template)) {
            return false;
        }

        return true;
    }

    private static boolean valuesEqual(String a, String b) {
        // For example, null and "" compare equal, while "" and "x" do not.
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }

        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }

        return a.equals(b);
    }

    @Override
    public final String toString() {
        // Null fields are printed as the text "null".
        return new StringBuilder("baidu passport {appID:").append(appId)
                .append(", appKey:").append(appKey)
                .append(", tpl:").append(template).append("}").toString();
    }

    /**
     * Hashes the fields with null and "" giving the same value, consistent with equals.
     */
    @Override
    public final int hashCode() {
        // Each field is folded in with the multiplier 31, in the same order as equals checks them.
        int result = TextUtils.isEmpty(appId) ? 0 : appId.hashCode();
        result = 31 * result + (TextUtils.isEmpty(appKey) ? 0 : appKey.hashCode());
        result = 31 * result + (TextUtils.isEmpty(template) ? 0 : template.hashCode());
        return result;
    }
}
