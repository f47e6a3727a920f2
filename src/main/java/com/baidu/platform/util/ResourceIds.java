package com.baidu.platform.util;

import android.content.Context;

public final class ResourceIds
{
    public static int getLayoutId(final Context context, final String str) {
        return context.getResources().getIdentifier(str, "layout", context.getPackageName());
    }
    
    public static int getStringId(final Context context, final String str) {
        return context.getResources().getIdentifier(str, "string", context.getPackageName());
    }
    
    public static int getDrawableId(final Context context, final String str) {
        return context.getResources().getIdentifier(str, "drawable", context.getPackageName());
    }
    
    public static int getStyleId(final Context context, final String str) {
        return context.getResources().getIdentifier(str, "style", context.getPackageName());
    }
    
    public static int getViewId(final Context context, final String str) {
        return context.getResources().getIdentifier(str, "id", context.getPackageName());
    }
}
