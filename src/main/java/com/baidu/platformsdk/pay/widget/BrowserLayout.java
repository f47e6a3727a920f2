package com.baidu.platformsdk.pay.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.DownloadUtils;
import com.baidu.platformsdk.utils.PhoneUtils;

/**
 * Suppresses the lint warning for the setJavaScriptEnabled(true) call further down in the
 * constructor.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class BrowserLayout extends LinearLayout {

    private LinearLayout controlBar;
    public WebView webView;
    private ProgressBar progressBar;

    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    /**
     * This is true between onPageStarted and onPageFinished. The refresh button reads it to choose
     * between stop and reload.
     */
    private boolean loading;
    /**
     * Starts at -1 so the first global layout always counts as a height change.
     */
    private int lastWebViewHeight = -1;

    private OnWebViewTitleListener titleListener;

    public BrowserLayout(Activity context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        // webview初始化
        LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
        // A zero height with weight 1 gives the WebView whatever height the progress bar and
        // control bar leave over.
        wlp.weight = 1;// 占满剩余高度

        webView = new WebView(context);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // 设置WebView属性
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Starts the page at 25 percent scale, together with wide viewport and overview mode.
        webView.setInitialScale(25);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Opens an SMS compose screen instead of loading the URL. For example, "sms:123"
                // becomes the URI "smsto:123".
                if (url != null && url.startsWith("sms:")) {
                    String tel = url.replace("sms:", "");

                    Uri smsUri = Uri.parse("smsto:" + tel);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    getContext().startActivity(sendIntent);
                    return true;
                }
                if (url != null && url.startsWith("wtai://wp/mc")) {
                    String[] msg = url.split(";", 2);
                    if (msg.length >= 2) {
                        String phone = msg[1];
                        PhoneUtils.dialPhone(getContext(), phone);
                    }
                    return true;
                }
                // All other URLs get the default client behaviour.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading = true;
                // While a page loads, the refresh button shows a different icon, since a click
                // then stops the load.
                refreshButton.setImageResource(ResourceUtil.getResourceId(
                        getContext(), "bdp_web_menu_bbs_4", "drawable"));
                // Button states are refreshed on both start and finish, because navigation changes
                // the back/forward history.
                updateNavButtons();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
                refreshButton.setImageResource(ResourceUtil.getResourceId(
                        getContext(), "bdp_web_menu_bbs_5", "drawable"));
                updateNavButtons();
                hideProgress();
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // Progress arrives as 0..100, which matches the bar's maximum of 100.
                progressBar.setProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (null != titleListener) {
                    OnWebViewTitleListener listener = titleListener;
                }
            }
        });

        // WebView 高度变化时延迟重新布局
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only a real height change schedules a relayout. When the height has not changed,
                // the posted requestLayout does not schedule yet another one.
                if (lastWebViewHeight != webView.getHeight()) {
                    lastWebViewHeight = webView.getHeight();
                    // The relayout is delayed by 300ms after the height change.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.requestLayout();
                        }
                    }, 300);
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        // Padding is in raw pixels, not dp.
        webView.setPadding(5, 5, 5, 20);
        addView(webView, wlp);

        // 进度栏初始化
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                5);

        // The horizontal style makes the bar show a determinate 0..max value, not a spinner.
        progressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getContext().getResources().getDrawable(
                ResourceUtil.getResourceId(getContext(), "bdp_web_progressbar", "drawable")));
        progressBar.setMax(100);
        this.addView(progressBar, plp);

        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 控制栏
        controlBar = new LinearLayout(getContext());

        // dpToPx of 0 gives no padding on the control bar.
        int padding = DeviceUtils.dpToPx(getContext(), 0.0F);
        controlBar.setPadding(padding, padding, padding, padding);
        controlBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        controlBar.setBackgroundResource(ResourceUtil.getResourceId(getContext(),
                "bdp_web_bg_bbs_menu", "drawable"));
        addView(controlBar, blp);

        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // 左中右3个按钮
        backButton = new ImageView(getContext());
        forwardButton = new ImageView(getContext());
        refreshButton = new ImageView(getContext());

        // The refresh button starts with the idle icon, the same one onPageFinished restores.
        refreshButton.setImageResource(ResourceUtil.getResourceId(getContext(),
                "bdp_web_menu_bbs_5", "drawable"));
        controlBar.addView(backButton, btnLp);
        controlBar.addView(forwardButton, btnLp);
        controlBar.addView(refreshButton, btnLp);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is hidden before navigating. onPageStarted shows it again if a new load
                // actually begins.
                hideProgress();
                webView.goBack();
            }
        });
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
                webView.goForward();
            }
        });
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button stops a load in progress and otherwise reloads the page.
                if (loading) {
                    webView.stopLoading();
                } else {
                    webView.reload();
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // Any download the page starts is passed to DownloadUtils with only its URL. The
                // user agent, content disposition, MIME type and length are dropped.
                DownloadUtils.startDownload(getContext(), url);
            }
        });

        // Runs with empty history, so both buttons start disabled with their disabled icons.
        updateNavButtons();
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sets each button's enabled state and icon from whether the WebView can go back or forward.
     */
    private void updateNavButtons() {
        if (webView.canGoBack()) {
            backButton.setEnabled(true);
            backButton.setImageResource(ResourceUtil.getResourceId(getContext(),
                    "bdp_web_menu_bbs_0", "drawable"));
        } else {
            backButton.setEnabled(false);
            backButton.setImageResource(ResourceUtil.getResourceId(getContext(),
                    "bdp_web_menu_bbs_0_disable", "drawable"));
        }

        if (webView.canGoForward()) {
            forwardButton.setEnabled(true);
            forwardButton.setImageResource(ResourceUtil.getResourceId(getContext(),
                    "bdp_web_menu_bbs_1", "drawable"));
        } else {
            forwardButton.setEnabled(false);
            forwardButton.setImageResource(ResourceUtil.getResourceId(getContext(),
                    "bdp_web_menu_bbs_1_disable", "drawable"));
        }
    }

    /**
     * Gives the control bar a fixed height of 36dp in landscape and 44dp otherwise, replacing its
     * layout params.
     */
    public final void setControlBarSize(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    DeviceUtils.dpToPx(getContext(), 36.0F)));
        } else {
            controlBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    DeviceUtils.dpToPx(getContext(), 44.0F)));
        }
    }

    public final WebView getWebView() {
        return webView;
    }

    public final void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 网页可后退时后退并返回true
     */
    public final boolean onBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Takes a View visibility constant, such as View.VISIBLE or View.GONE.
     */
    public final void setControlBarVisibility(int visibility) {
        controlBar.setVisibility(visibility);
    }

    /**
     * 标题回调接口<br/>
     * 
     */
    public interface OnWebViewTitleListener {
    }

    public void setOnWebViewTitleListener(OnWebViewTitleListener titleListener) {
        this.titleListener = titleListener;
    }

}
