/*
 * Resolves string and color resources by name: ResourceUtil maps the name and type to an id, and
 * the Context then loads the value.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * 按资源名称读取字符串和颜色资源
 */
public final class ResourceUtils {

    public static String getStringResource(Context context, String id) {
        int resourceId = ResourceUtil.getResourceId(context, id, "string");
        return context.getString(resourceId);
    }

    public static String getFormattedString(Context context, String id, Object... formatArgs) {
        int resourceId = ResourceUtil.getResourceId(context, id, "string");
        // The resource text is used as a format string, so placeholders such as %1$s take their
        // values from formatArgs.
        return context.getString(resourceId,formatArgs);
    }

    public static int getColorResource(Context context, String resName) {
        int resId = ResourceUtil.getResourceId(context, resName, "color");
        return context.getResources().getColor(resId);
    }

}
