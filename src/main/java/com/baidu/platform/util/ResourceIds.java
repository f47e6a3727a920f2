/*
 * Looks up resource ids by name at run time in the context's own package, with one helper per
 * resource type: layout, string, drawable, style and id. getIdentifier returns 0 when no resource
 * matches the name, so callers must check for 0 before they use an id.
 */
package com.baidu.platform.util;

import android.content.Context;

public final class ResourceIds
{
    public static int getLayoutId(final Context context, final String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
    
    public static int getStringId(final Context context, final String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
    
    public static int getDrawableId(final Context context, final String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
    
    public static int getStyleId(final Context context, final String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
    
    public static int getViewId(final Context context, final String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
