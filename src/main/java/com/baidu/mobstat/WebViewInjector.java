/*
 * Runs a script string in a WebView. It can first expose a Java object to the page, and it
 * registers the view with JsInvoker. The script then runs on the UI thread, optionally after a
 * reload.
 */
package com.baidu.mobstat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 把跟踪脚本注入网页控件，之后 JsInvoker 在该控件中执行脚本。
 */
public class WebViewInjector {

    /** 脚本回调对象在网页中的名字 */
    public static final String JS_INTERFACE_NAME = "mtj";

    /**
     * @param jsInterface 不为 null 时以 JS_INTERFACE_NAME 加入网页
     * @param reload 注入后是否重新加载页面
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void inject(Activity activity, final WebView webView, final String js, Object jsInterface, final boolean reload) {
        // A null view or an empty script makes the whole call do nothing, so no interface is added
        // and JsInvoker keeps its earlier view.
        if (webView == null || TextUtils.isEmpty(js)) {
            return;
        }
        if (jsInterface != null) {
            webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        }
        JsInvoker.getInstance().setWebView(webView);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (reload) {
                    webView.reload();
                }
                webView.evaluateJavascript(js, null);
            }
        };
        // WebView calls must run on the UI thread. Without an Activity, the task is queued on the
        // view's own message queue.
        if (activity != null) {
            activity.runOnUiThread(task);
        } else {
            webView.post(task);
        }
    }
}
