/*
 * Shows short toasts by delegating to the platform util ToastUtil. One overload takes text, the
 * other a string resource id.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * 短提示。实际显示由 {@link com.baidu.platform.util.ToastUtil} 完成（同一个 Toast 复用）
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String text) {
        com.baidu.platform.util.ToastUtil.showShort(context, text);
    }

    /**
     * @param resId 字符串资源 id
     */
    public static void show(Context context, int resId) {
        // The resource is resolved here, so an unknown id throws before any toast is shown.
        show(context, context.getString(resId));
    }

    public static void showResource(Context context, int resId) {
        show(context, resId);
    }
}
