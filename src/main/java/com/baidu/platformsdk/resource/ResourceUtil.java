/*
 * Looks up a resource id by name and type in the app's own package through getIdentifier, which
 * returns 0 when nothing matches.
 */
package com.baidu.platformsdk.resource;

import android.content.Context;

/**
 * 按名称查找资源 id（type 为 id/layout/string/drawable/color/style/dimen/raw）
 */
public final class ResourceUtil {

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
