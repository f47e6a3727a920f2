/*
 * Namespace for the click listener interface; it has no behavior and cannot be instantiated.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.view.View;

/**
 * 控件点击的分发接口。
 */
public final class ViewEventDispatcher {

    private ViewEventDispatcher() {
    }

    public interface ClickListener {
        /**
         * @param shouldLog 是否同时上报统计事件
         */
        void onViewClick(View target, boolean shouldLog, Activity activity);
    }
}
