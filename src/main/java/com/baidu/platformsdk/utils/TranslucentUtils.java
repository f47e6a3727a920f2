/*
 * Finds out whether an activity's theme is translucent or floating. It reads the framework's
 * hidden Window styleable and invokes the hidden ActivityInfo method through reflection, returning
 * false if any reflective step fails.
 */
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class TranslucentUtils {

    public static boolean isActivityTranslucent(Activity activity) {
        boolean translucent = false;
        try {
            Class<?> styleableRClass = Class.forName("com.android.internal.R$styleable");
            Field windowStyleableField = styleableRClass.getField("Window");
            int[] windowStyleable = (int[]) windowStyleableField.get(null);
            TypedArray typedArray = activity.obtainStyledAttributes(windowStyleable);

            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            // The hidden method is static, so the receiver is null; its Boolean result is unboxed
            // into the return value.
            translucent = (Boolean) method.invoke(null, typedArray);
            method.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return translucent;
    }
}
