/*
 * Shows a web payment page in a WebView and reports its result to a PayResultListener. payUrl must
 * be set before onViewCreated, which configures the WebView, installs the two client classes and
 * loads the page. The page signals its outcome by navigating to a URL carrying the
 * BDP_91_SDK_ACTION marker, which PayWebViewClient catches and turns into a numeric result code
 * and message. PayChromeClient and the error handler switch between the WebView and the loading
 * view, whose retry reloads the last URL.
 */
package com.baidu.platformsdk.pay.channel.paymode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.result.PayResultListener;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.utils.DownloadUtils;
import com.baidu.platformsdk.utils.JsUrlUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.net.URLDecoder;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public final class WebPayView extends BaseController {

    private WebView webView;
    private PayCenterLoadingView loadingView;

    /**
     * Receives the page's own result codes, and 1000 with a cancel message when the user presses
     * back.
     */
    public PayResultListener payCallback;
    /**
     * Last URL sent to the WebView, in processed form, reused by the retry button.
     */
    private String loadedUrl;

    public String payUrl;

    public WebPayView(ControllerManager manager) {
        super(manager);
    }

    @Override
    public View createView(Activity activity) {
        View webLayout = LayoutInflater.from(activity).inflate(
                ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_webpay", "layout"), null);
        webView = (WebView) webLayout.findViewById(ResourceUtil.getResourceId(activity, "bdp_paycenter_layout_web",
                "id"));
        loadingView = (PayCenterLoadingView) webLayout.findViewById(ResourceUtil.getResourceId(activity,
                "bdp_paycenter_loading_bar", "id"));
        return webLayout;
    }

    @Override
    public void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // Downloads started by the page go to DownloadUtils instead of being shown in the
                // WebView.
                DownloadUtils.startDownload(manager.activity, url);
            }
        });
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setWebChromeClient(new PayChromeClient());
        webView.setWebViewClient(new PayWebViewClient());
        webView.requestFocus();
        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {

            @Override
            public void onRetry() {
                // Reloads the last URL and shows the WebView again before any progress arrives.
                loadUrl(loadedUrl);
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

            }
        });
        loadUrl(payUrl);
    }

    private void loadUrl(String url) {
        getAppContext();
        // The URL goes through JsUrlUtils.processJavascriptUrl before loading; retry reloads this
        // processed form.
        String postUrl = JsUrlUtils.processJavascriptUrl(url);
        Logger.trace();
        // Before createView the WebView is null, so the load is skipped and the URL is not
        // recorded.
        if (webView != null) {
            loadedUrl = postUrl;
            webView.loadUrl(postUrl);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (payCallback != null) {
            payCallback.onResult(1000,
                    ResourceUtils.getStringResource(getAppContext(), "bdp_passport_pay_cancel"));
        }
        // Returns true whether or not a listener is set, so this page always consumes the back
        // press.
        return true;
    }

    final class PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigations to marker URLs are stopped here; all others get the default handling.
            if (interceptPayResult(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error, the error view replaces the page and about:blank is loaded over it;
            // onProgressChanged skips progress while loadingView.showingError holds, so this blank
            // load does not hide the error.
            loadingView.showError();
            webView.setVisibility(View.GONE);
            webView.clearView();
            webView.loadUrl("about:blank");
        }

        private boolean interceptPayResult(String url) {
            // For example, "...&BDP_91_SDK_ACTION=BDPPayResult&Result=0&Message=ok%20done" leaves
            // "BDPPayResult&Result=0&Message=ok%20done". The first part is the action name and the
            // rest become decoded key and value pairs, so Result is "0" and Message is "ok done".
            int position = url.indexOf("BDP_91_SDK_ACTION=");
            if (position != -1) {
                String param = url.substring(url.indexOf("BDP_91_SDK_ACTION="));
                StringBuffer tmpKey = new StringBuffer(param);
                tmpKey.delete(0, "BDP_91_SDK_ACTION=".length());
                String[] tmpActionKeys = tmpKey.toString().split("&");
                HashMap<String, String> tmpActionMap = new HashMap<String, String>(2);
                String tmpHostKey = "";
                String tmpKeyValue = "";
                if (tmpActionKeys.length > 0) {
                    tmpHostKey = tmpActionKeys[0];
                    for (int i = 1; i < tmpActionKeys.length; i++) {
                        // Splitting at the first "=" keeps any later "=" inside the value; parts
                        // without "=" are skipped, and a repeated key keeps its last value.
                        String[] tmpKeys = tmpActionKeys[i].split("=", 2);
                        if (tmpKeys.length == 2) {
                            String Key = URLDecoder.decode(tmpKeys[0]);
                            tmpKeyValue = URLDecoder.decode(tmpKeys[1]);
                            tmpActionMap.put(Key, tmpKeyValue);
                        }
                    }
                }

                Pair<String, HashMap<String, String>> tmpKeyMap = new Pair<String, HashMap<String, String>>(
                        tmpHostKey, tmpActionMap);
                if (tmpKeyMap.first.equals("BDPPayResult")) {
                    String tmpResultMessage = tmpKeyMap.second.get("Result");
                    String tmpMessage = tmpKeyMap.second.get("Message");
                    try {
                        Logger.trace();
                        // A missing or non-numeric Result throws NumberFormatException, which is
                        // swallowed, so no result is reported and the URL is still blocked.
                        int resultState = Integer.valueOf(tmpResultMessage);
                        if (payCallback != null) {
                            payCallback.onResult(resultState, tmpMessage);
                        }
                    } catch (NumberFormatException e) {

                    }
                }
                // Any URL with the marker is consumed, even when the action is not BDPPayResult.
                return true;
            }
            return false;
        }
    };

    /**
     * Only onProgressChanged adds behaviour; the other overrides keep the default handling.
     */
    final class PayChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (loadingView.showingError)
                return;
            // Progress 0 changes nothing, 1 to 99 shows the progress view, and 100 switches back
            // to the WebView.
            if ((newProgress > 0) && (newProgress < 100)) {
                loadingView.showProgress();
            } else if (newProgress == 100) {
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

    };
}
