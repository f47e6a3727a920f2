/*
 * Keeps a weak reference to the last registered WebView and runs script in it on that view's UI
 * thread.
 */
package com.baidu.mobstat;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * 在最近注入过跟踪脚本的网页控件中执行脚本。
 */
public final class JsInvoker {

    private static final JsInvoker instance = new JsInvoker();

    /**
     * Weak, so holding the last WebView does not keep it from being collected.
     */
    private WeakReference<WebView> webViewRef;

    private JsInvoker() {
    }

    public static JsInvoker getInstance() {
        return instance;
    }

    void setWebView(WebView webView) {
        webViewRef = new WeakReference<WebView>(webView);
    }

    /**
     * 没有网页控件时不执行
     */
    public void invoke(final String js) {
        final WebView webView = webViewRef == null ? null : webViewRef.get();
        if (webView == null || js == null) {
            return;
        }
        // Posting to the view runs the script on the view's thread, as evaluateJavascript
        // requires; the result is ignored.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
