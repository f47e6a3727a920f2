/*
 * Shows the announcement page named by FloatView.announceInfo.url inside a floating view, and
 * builds nothing when that URL is missing or empty. onCreateView inflates the layout, wires the
 * close and retry buttons and configures the WebView. It attaches JsBridge, then loads the page
 * with a Referer header and, in gray mode, a Gray header. The chrome client and the web client
 * drive visibility from load progress and errors, and both clients share currentUrl, pageUrl and
 * loadFailed with the retry button and JsBridge. Links with a non-http scheme open an external app
 * only when they match a whitelisted prefix. JsBridge hands the login access token only to pages
 * on the same site as the announcement URL.
 */
package com.baidu.platform.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.view.BaseView;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platform.util.ResourceIds;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.WebViewSetup;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public final class FloatWebView extends BaseView {
    public WebView webView;
    public ImageView closeButton; // 关闭按钮
    // Spinner shown while the page loads; onProgressChanged hides it once progress passes 85.
    private View loadingView; // 自定义的加载进度view
    private LayoutInflater inflater;
    private Context context;

    public FloatWebView(Context context) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // URL the retry button reloads; it stays null until onReceivedError or JsBridge.onNetError
    // records a failing URL.
    String currentUrl = null;
    // Written in onPageStarted and read by JsBridge on the JavaScript bridge thread; volatile
    // makes the latest page URL visible there for the token check.
    volatile String pageUrl = null;
    View errorView = null;
    // Set by either error path and cleared only by retry; while true, reaching 100% progress does
    // not reveal the WebView.
    boolean loadFailed = false;
    private Button retryButton;
    // Closes the announcement by finishing the container held by PlatformManager; any exception,
    // such as an unset container, is only printed.
    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            try {
                PlatformManager.getInstance().containerLauncher.container
                        .finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public final void onCreateView(Object param) {
        // Without an announcement URL the method returns before rootView or any view is set up.
        if (FloatView.announceInfo == null
                || TextUtils.isEmpty(FloatView.announceInfo.url))
            return;

        rootView = (ViewGroup) View.inflate(context, ResourceIds.getLayoutId(context, "bd_announce_view"), null);

        closeButton = (ImageView) findView(ResourceIds.getViewId(context, "bd_web_iv_close")); // 获取关闭按钮
        closeButton.setOnClickListener(closeListener);

        loadingView = findView(ResourceIds.getViewId(context, "float_web_view_loading"));

        errorView = (LinearLayout) findView(ResourceIds
                .getViewId(context, "bd_layout_net_error"));
        retryButton = (Button) findView(ResourceIds.getViewId(
                context, "bd_btn_retry"));

        // After an error the WebView stays GONE; retry hides the error view and clears loadFailed,
        // so the WebView reappears only when the reload reaches 100% without a new error.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                loadFailed = false;
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                }
            }
        });

        webView = (WebView) findView(ResourceIds.getViewId(context, "float_web_view"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Appends an SDK token to the platform's existing user agent instead of replacing it.
        String ua = settings.getUserAgentString();
        StringBuffer sb = new StringBuffer(ua);
        sb.append(" BaiduMgame/1.6.0.3");
        settings.setUserAgentString(sb.toString());

        // 添加JS交接类
        JsBridge jsBridge = new JsBridge();
        // Page scripts reach the JsBridge methods through this global name.
        webView.addJavascriptInterface(jsBridge,
                "BaiduMobileGameJsBridge");

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        try {
            // The initial Referer is the announcement URL itself; shouldOverrideUrlLoading builds
            // the same header set for later http navigations.
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", FloatView.announceInfo.url);
            if (FeatureFlags.DefaultHolder.instance.grayMode) {
                extraHeaders.put("Gray", "1");
            }
            webView.loadUrl(FloatView.announceInfo.url, extraHeaders);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                super.onReceivedTitle(view, webTitle);

            }

            @Override
            public void onProgressChanged(WebView webview, int newProgress) {

                // With progress at 90 the spinner hides; the WebView still waits for 100.
                if (newProgress > 85) { // 当webview的处理进度达到85%时，认为已经将页面显示给用户了，这时候加载进度隐藏
                    if (loadingView != null
                            && loadingView.getVisibility() != View.GONE) {
                        loadingView.setVisibility(View.GONE);
                    }
                }

                if (newProgress == 100) { // 当webview加载完毕且未出错时显示webview
                    if (webView != null
                            && webView.getVisibility() != View.VISIBLE
                            && loadFailed != true) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the page runs any script, so getAccessToken checks the page now
                // loading.
                pageUrl = url;
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.getCookie(url);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // currentUrl is updated even for non-http failures, but those return early and the
                // current page stays as it is. Both http and https URLs pass this check, since
                // both start with "http".
                currentUrl = failingUrl;
                if (!currentUrl.startsWith("http")
                        && !currentUrl.startsWith("https")) {
                    return;
                }
                loadFailed = true;
                if (webView != null) {
                    // Clears the cache so a retry fetches the page again.
                    webView.clearCache(true);
                }
                view.setVisibility(View.GONE);
                if (errorView != null
                        && errorView.getVisibility() != View.VISIBLE) {
                    errorView.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Non-http links are never loaded in the WebView by this branch; they go to an
                // external app or fall back to the WebView's default handling.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        // With no app able to handle the intent, a toast is posted on the view's
                        // thread and true stops the WebView from loading the link.
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "应用未安装",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            return true;
                        }

                        // 只有匹配白名单前缀（以#分隔）的scheme才跳转到外部应用
                        GameUpdateManager.getInstance();
                        Context launchContext = context;
                        String schemeWhitelist;
                        String[] prefixes;
                        if (!TextUtils.isEmpty(schemeWhitelist = GameUpdateManager.getSupportSchemeData())
                                && (prefixes = schemeWhitelist.split("#")) != null && prefixes.length > 0) {
                            for (int index = 0; index < prefixes.length; index++) {
                                String prefix;
                                if (!TextUtils.isEmpty(prefix = prefixes[index]) && url.startsWith(prefix)) {
                                    // NEW_TASK is required because context may not be an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    return true;
                                }
                            }
                            // Returning false when no prefix matches, or when the whitelist is
                            // empty, leaves the link to the WebView's own handling.
                            return false;
                        }
                        return false;
                    } catch (Exception e) {
                        // A malformed URI or a failed launch also falls back to the WebView.
                        return false;
                    }
                }

                // Each http or https navigation is reloaded by hand so that it carries the Referer
                // and Gray headers; the Referer is the target URL itself. Returning true stops the
                // WebView from loading the link a second time without them.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", url);
                if (FeatureFlags.DefaultHolder.instance.grayMode) {
                    extraHeaders.put("Gray", "1");
                }
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request, so the page does not load.
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });

    }


    // webview与原生交接类
    public final class JsBridge {
        /**
         * Bound to the looper of the thread that builds JsBridge, which runs onCreateView. Bridge
         * calls come in on a background thread, so view changes are posted here.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 2 repeats onReceivedError's UI steps: it clears the cache, hides the
                // WebView and shows the error view.
                if (msg.what == 2) {
                    if (webView != null) {
                        webView.clearCache(true);
                        webView.setVisibility(View.GONE);
                    }

                    if (errorView != null
                            && errorView.getVisibility() != View.VISIBLE) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        /**
         * Lets page script report a network failure. loadFailed is set on the bridge thread before
         * the message is sent, so the error view is shown on the handler's thread.
         */
        @JavascriptInterface
        public void onNetError(String url) {
            currentUrl = url;
            if (!currentUrl.startsWith("http")
                    && !currentUrl.startsWith("https")) {
                return;
            }
            loadFailed = true;
            handler.sendEmptyMessage(2);

        }
        /**
         * Returns the login access token only while the loading page is on the same site as the
         * announcement URL, and null otherwise.
         */
        @JavascriptInterface
        public String getAccessToken(){
            if (!isAnnouncePage()) {
                return null;
            }
            return BDGameSDK.getLoginAccessToken();
        }

        /**
         * Compares pageUrl from onPageStarted with the announcement URL via
         * WebViewSetup.isSameSite.
         */
        private boolean isAnnouncePage() {
            return FloatView.announceInfo != null
                    && WebViewSetup.isSameSite(pageUrl, FloatView.announceInfo.url);
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return FeatureFlags.DefaultHolder.instance.grayMode;
        }

        @JavascriptInterface
        public String getSDKVersion() {
            return "1.6.0.3";
        }

        /**
         * Opens any URL the page passes in FullWebViewActivity, with no site check.
         */
        @JavascriptInterface
        public void openFullWebView(final String url) {
            FullWebViewActivity.show(context, url);
        }

        @JavascriptInterface
        public void onTag(String tag) {
            LogStore.getInstance(context).addTag(tag);

        }
    }
}
