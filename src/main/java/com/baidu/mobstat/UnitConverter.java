/*
 * Converts pixel values to dp by dividing by the activity's screen density; for example, 30 px at
 * density 1.5 is 20 dp.
 */
package com.baidu.mobstat;

import android.app.Activity;

/**
 * 像素到 dp 的换算（按界面所在屏幕的密度）。
 */
public final class UnitConverter {

    private UnitConverter() {
    }

    public static float offsetToDp(Activity activity, float px) {
        return px / activity.getResources().getDisplayMetrics().density;
    }

    public static float sizeToDp(Activity activity, float px) {
        return px / activity.getResources().getDisplayMetrics().density;
    }
}
