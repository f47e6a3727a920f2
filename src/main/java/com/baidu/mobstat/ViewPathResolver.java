/*
 * Returns the JSON path of a web view within a layout, or an empty string when it is not in the
 * same window.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.view.View;

/**
 * 网页控件在界面中的路径（JSON 文本）。
 */
public final class ViewPathResolver {

    private static final ViewPathResolver instance = new ViewPathResolver();

    private ViewPathResolver() {
    }

    public static ViewPathResolver getInstance() {
        return instance;
    }

    /**
     * root 下 webView 的路径；webView 不在 root 中时为 ""
     */
    public String resolve(Activity activity, View root, View webView) {
        // Comparing root views checks that both hang under the same top-level view; a null
        // argument also gives an empty string.
        if (root == null || webView == null || webView.getRootView() != root.getRootView()) {
            return "";
        }
        return ViewUtils.buildViewPath(activity, webView).toString();
    }
}
