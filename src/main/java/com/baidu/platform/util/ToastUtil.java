/*
 * Shows toasts through one shared Toast that is created on the first call and reused afterwards.
 * showShort and showLong only choose the duration passed in.
 */
package com.baidu.platform.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil
{
    protected static Toast toast;
    private static long lastShowTime;
    private static long currentTime;
    private static String lastMessage;
    
    static {
        ToastUtil.toast = null;
        ToastUtil.lastShowTime = 0L;
        ToastUtil.currentTime = 0L;
    }
    
    private static void showToast(final Context context, final String text, final int duration) {
        // The first call makes and shows the toast. On later calls, a new message replaces the
        // text and is shown at once, while a repeat of the last message is shown again only when
        // the time since lastShowTime exceeds the duration value.
        if (ToastUtil.toast == null) {
            (ToastUtil.toast = Toast.makeText(context, text, duration)).show();
            ToastUtil.lastShowTime = System.currentTimeMillis();
        }
        else {
            ToastUtil.currentTime = System.currentTimeMillis();
            if (!text.equals(ToastUtil.lastMessage)) {
                ToastUtil.lastMessage = text;
                ToastUtil.toast.setText(text);
                ToastUtil.toast.show();
            }
            else if (ToastUtil.currentTime - ToastUtil.lastShowTime > duration) {
                ToastUtil.toast.show();
            }
        }
        ToastUtil.lastShowTime = ToastUtil.currentTime;
    }
    
    public static void showShort(final Context context, final String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }
    
    public static void showLong(final Context context, final String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }
}
