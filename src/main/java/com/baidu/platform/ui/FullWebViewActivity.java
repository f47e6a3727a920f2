/*
 * Shows one URL in a title-less Activity filled by a WebView, optionally locked to portrait.
 */
package com.baidu.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.baidu.platformsdk.utils.WebViewSetup;

/**
 * 全屏网页（悬浮窗网页中openFullWebView打开），带与悬浮窗相同的JS接口
 */
public class FullWebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PORTRAIT = "portrait";

    private WebView webView;

    public static void show(Context context, String url) {
        show(context, url, false);
    }

    public static void show(Context context, String url, boolean portrait) {
        Intent intent = new Intent(context, FullWebViewActivity.class);
        // From a non-Activity context, the Activity cannot start without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PORTRAIT, portrait);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Without the portrait extra, the orientation is left to the manifest and the system.
        if (getIntent().getBooleanExtra(EXTRA_PORTRAIT, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        webView = new WebView(this);
        setContentView(webView);
        // Setup runs after the view is placed and before the first load, so its settings apply to
        // the first page.
        WebViewSetup.setupWebView(this, webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; the Activity closes only when no history is
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
