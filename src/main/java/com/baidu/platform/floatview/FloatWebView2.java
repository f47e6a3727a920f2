/*
 * Shows a web page inside the floating window and lets the page's scripts call into the SDK.
 * onCreate picks a portrait or landscape layout, wires the header buttons, configures the WebView
 * and loads the start URL with extra headers. The WebViewClient and WebChromeClient switch between
 * the loading view, the page and the network-error view. pageUrl, currentUrl and pageLoadFailed
 * are shared by the clients, the JsBridge methods and the retry button. Downloads started from
 * pages go to DownloadManager, and the receiver registered in the constructor opens the finished
 * APK until onDestroy unregisters it.
 */
package com.baidu.platform.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.AdPlaceResolver;
import com.baidu.platform.EventDispatcher;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.info.SdkInfoBuilder;
import com.baidu.platform.info.SdkInfoHolder;
import com.baidu.platform.statistics.Statistics;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platform.ui.manager.FloatWindowManager;
import com.baidu.platform.util.AesCipher;
import com.baidu.platform.util.Constants;
import com.baidu.platform.util.DeviceInfo;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platform.util.ResourceIds;
import com.baidu.platform.view.BaseView;
import com.baidu.platform.view.ProgressDialog;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.realname2.RealNameAuthInfo;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.WebViewSetup;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗网页视图
 */
@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public final class FloatWebView2 extends BaseView {

    // Last URL that failed to load, written by onReceivedError and JsBridge.onNetError; the retry
    // button reloads it.
    String currentUrl = null;
    // Written in onPageStarted on the UI thread and read by bridge methods on the JavaScript
    // bridge thread for the same-site checks, hence volatile.
    volatile String pageUrl = null;
    WebView webView;
    View netErrorView = null;
    private ProgressDialog progressDialog = null;
    private View progressView = null;
    private TextView progressTitle = null;
    Context context;
    private LayoutInflater inflater;
    private View toastView;
    private TextView toastText;
    private Toast toast;
    private Button retryButton;
    // Start URL passed to onCreate; used both for the first load and as the reference site in
    // getAccessToken and onRealNameAuthResult.
    private String initialUrl;

    private ImageView closeButton;
    private ImageView backButton;
    private LinearLayout headerLayout; // 标题栏布局
    private TextView titleView; // 标题

    private View loadingView;

    public ScrollView scrollView;
    // Set when a load fails and cleared only by the retry button; while true, onProgressChanged
    // will not make the WebView visible again.
    boolean pageLoadFailed = false;
    // Visible window height last accepted by the layout listener; 0 means no height has been
    // recorded yet.
    private int lastVisibleHeight;
    // Callback name recorded by uploadImage.
    private String uploadCallbackUrl;
    // Encrypted SDK info built once in onCreate and handed to pages by getPublicParameter.
    private String publicParams;
    // True only when the platform is landscape and Constants.screenLandscape is 1; it picks the
    // layout and the header margins used when the keyboard opens or closes.
    private boolean isLandscape = true;

    // The download receiver is registered here rather than in onCreate, so every instance must
    // reach onDestroy to unregister it.
    public FloatWebView2(Context context) {
        super(context);
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        registerDownloadReceiver();
    }

    // The filter holds only DownloadManager.ACTION_DOWNLOAD_COMPLETE, so the receiver sees nothing
    // but finished downloads.
    private void registerDownloadReceiver() {
        if (context != null) {
            downloadReceiver = new DownloadCompleteReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(downloadReceiver, intentFilter);

        }
    }


    // A Handler built without a Looper binds to the thread that constructs this view. Bridge
    // methods run on the JavaScript thread, so they send codes here instead of touching views: 1
    // shows the back button, 0 hides it, 2 clears the cache, hides the page and shows the
    // network-error view.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            } else if (msg.what == 0 && backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            } else if (msg.what == 2) {
                if (webView != null) {
                    webView.clearCache(true);
                    webView.setVisibility(View.GONE);
                }
                if (netErrorView != null) {
                    if (netErrorView.getVisibility() != View.VISIBLE)
                        netErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private DownloadCompleteReceiver downloadReceiver;


    // param is the start URL and is cast to String. The public parameters are built and encrypted
    // before the page loads, so getPublicParameter already has a value when scripts ask for it.
    @Override
    public void onCreate(Object param) {
        if (param != null) {
            initialUrl = (String) param;
        }
        publicParams = SdkInfoHolder.getInfo().buildInfo();
        AesCipher aesCipher = new AesCipher();
        publicParams = aesCipher.encrypt(publicParams);

        //根据平台的UI类型加载不同的布局
        isLandscape = PlatformManager.getInstance().isLandscape() && Constants.screenLandscape == 1;
        // The portrait layout is the default and is replaced by the landscape one only when
        // isLandscape holds.
        int layoutId = ResourceIds.getLayoutId(context, "bd_floatview_h5");
        if (isLandscape) {
            layoutId = ResourceIds.getLayoutId(context, "bd_floatview_landscape_h5");
        }
        rootView = (ViewGroup) View.inflate(context, layoutId, null);

        //注册内容视图高度变化监听
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // Detects the soft keyboard from changes in the window's visible height and moves the
        // header's top margin to match.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // 获取当前界面可视部分
                rootView.getWindowVisibleDisplayFrame(r);
                //可视区域的高度
                int heightDisplay = r.height();
                // The first callback only records the height. Later callbacks return early when
                // the height has not changed.
                if (lastVisibleHeight == 0) {
                    lastVisibleHeight = heightDisplay;
                } else {
                    if (lastVisibleHeight == heightDisplay) {
                        return;
                    }
                }
                // A drop of more than 200 px counts as the keyboard opening. The keyboard margin
                // is applied only if the remaining height is under 600 in landscape or under 1000
                // in portrait. Example: landscape, 1080 to 500 gives a drop of 580 and 500 < 600,
                // so the margin is applied. A change of 200 px or less leaves lastVisibleHeight as
                // it was, so small changes add up against the stored value.
                if ((lastVisibleHeight - heightDisplay) > 200) {
                    if ((isLandscape && heightDisplay < 600) || (!isLandscape && heightDisplay < 1000)) {
                        try {
                            LinearLayout topLayout = (LinearLayout) rootView.findViewById(ResourceUtil
                                    .getResourceId(context, "bd_layout_prefecture_header", "id"));
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                            if (isLandscape) {
                                params.topMargin = (int) context.getResources().getDimension(ResourceUtil
                                        .getResourceId(context, "bd_op_land_margin_keyboard_top", "dimen"));
                            } else {
                                params.topMargin = (int) context.getResources().getDimension(ResourceUtil
                                        .getResourceId(context, "bd_op_portrait_keyboard_top", "dimen"));
                            }
                            topLayout.setLayoutParams(params);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // The new height is stored even when the size thresholds skipped the margin
                    // change.
                    lastVisibleHeight = heightDisplay;
                } else if ((heightDisplay - lastVisibleHeight) > 200) {
                    try {
                        LinearLayout topLayout = (LinearLayout) rootView.findViewById(ResourceUtil
                                .getResourceId(context, "bd_layout_prefecture_header", "id"));
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                        if (isLandscape) {
                            params.topMargin = (int) context.getResources().getDimension(ResourceUtil
                                    .getResourceId(context, "bd_op_land_margin_top", "dimen"));
                        } else {
                            params.topMargin = (int) context.getResources().getDimension(ResourceUtil
                                    .getResourceId(context, "bd_op_portrait_top", "dimen"));
                        }
                        topLayout.setLayoutParams(params);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    lastVisibleHeight = heightDisplay;
                }
            }
        });
        // 标题栏
        headerLayout = (LinearLayout) findView(ResourceIds.getViewId(context,
                "bd_layout_prefecture_header"));
        // The title starts as a fixed string resource and is later replaced by page titles and by
        // the bridge's setTitle.
        titleView = (TextView) headerLayout.findViewById(ResourceIds.getViewId(context,
                "bd_tv_title"));
        titleView.setText(getStringByName("bd_float_view_title"));

        closeButton = (ImageView) headerLayout.findViewById(ResourceIds.getViewId(context,
                "bd_web_iv_close"));

        closeButton.setOnClickListener(closeClickListener);
        backButton = (ImageView) headerLayout.findViewById(ResourceIds.getViewId(context,
                "bd_iv_web_back"));
        backButton.setOnClickListener(backClickListener);


        loadingView = findView(ResourceIds.getViewId(context, "float_web_view_loading"));

        // Inflated once and reused as the content of the lazily created progress dialog in
        // showProgressView.
        progressView = inflater.inflate(
                ResourceIds.getLayoutId(context, "bd_common_progress_small"), null);
        progressTitle = (TextView) progressView.findViewById(ResourceIds.getViewId(
                context, "tv_progress_small_title"));

        scrollView = (ScrollView) findView(ResourceIds.getViewId(context,
                "bd_scrollview"));

        // The custom toast layout is inflated once; showToast only swaps its text.
        toastView = inflater.inflate(ResourceIds.getLayoutId(context,
                "bd_floatview_custom_toast"), null);
        toastText = (TextView) toastView.findViewById(ResourceIds
                .getViewId(context, "textView"));

        netErrorView = (LinearLayout) findView(ResourceIds.getViewId(context,
                "bd_layout_net_error"));
        retryButton = (Button) findView(ResourceIds.getViewId(context,
                "bd_btn_retry"));

        // Retry hides the error view, clears the failure flag and reloads the failed URL. The
        // WebView itself stays hidden until onProgressChanged reaches 100 with pageLoadFailed
        // false.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                netErrorView.setVisibility(View.GONE);
                pageLoadFailed = false;
                //重新加载
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                }
            }
        });

        webView = (WebView) findView(ResourceIds.getViewId(context,
                "float_web_view"));

        // JavaScript must be on for the bridge to work; DOM storage and the app cache let pages
        // keep state between loads.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Fixing text zoom at 100 keeps the system font size from changing the page layout.
        settings.setTextZoom(100);  //系统字体大小不影响网页

        // A token is appended to the default user agent so pages can tell they run inside this
        // container.
        String ua = settings.getUserAgentString();
        StringBuffer s = new StringBuffer(ua);
        s.append(" BaiduMgame/1.6.0.3");
        settings.setUserAgentString(s.toString());

        // Every @JavascriptInterface method of JsBridge becomes callable under this name by any
        // page loaded in this WebView.
        JsBridge bridge = new JsBridge();
        webView.addJavascriptInterface(bridge, "BaiduMobileGameJsBridge");
        webView.setDownloadListener(new ApkDownloadListener());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The first load sends the start URL as its own Referer, plus a "Gray: 1" header when the
        // gray-mode flag is set. Errors here are only logged and leave the view blank.
        if (!TextUtils.isEmpty(initialUrl)) {
            try {
                //读取Feature Flag中的"GrayMode"标志
                Map<String, String> newHeader = new HashMap<String, String>();
                newHeader.put("Referer", initialUrl);
                if (FeatureFlags.DefaultHolder.instance.grayMode) {
                    newHeader.put("Gray", "1");
                }
                webView.loadUrl(initialUrl, newHeader);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {

            // Keeps the header title in step with the document title; a null title leaves the
            // current text.
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Above 85% progress the loading view is hidden. At 100 the WebView is shown again
                // unless a failure has been flagged.
                if (newProgress > 85) {
                    if (loadingView != null
                            && loadingView.getVisibility() != View.GONE) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
                if (newProgress == 100) {
                    if (webView != null && webView.getVisibility() != View.VISIBLE) {
                        if (!pageLoadFailed) {
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Per-client flag: reset at each page start and set by onPageFinished. The timeout
            // timers read it.
            boolean loaded = false;

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap icon) {
                pageUrl = url;
                CookieManager.getInstance().getCookie(url);
                super.onPageStarted(view, url, icon);
                PerformanceTagManager.enqueue(context, PerformanceTag.create(76));
                loaded = false;
                // 超时未加载完成则按加载失败处理
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!loaded) {
                            onReceivedError(view, 540, "请求超时", url);
                            PerformanceTagManager.enqueue(context, PerformanceTag.create(53));
                        }
                    }
                }, 8000);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loaded = true;
                // A null title becomes empty, which clears the header text.
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }
                titleView.setText(title);
            }

            // Failures for URLs that do not start with "http" (this covers "https") are ignored.
            // Otherwise the cache is cleared, the page is hidden and the error view is shown until
            // retry.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                currentUrl = failingUrl;
                if (!currentUrl.startsWith("http")
                        && !currentUrl.startsWith("https")) {
                    return;
                }
                pageLoadFailed = true;
                if (webView != null) {
                    webView.clearCache(true);
                }
                view.setVisibility(View.GONE);
                if (netErrorView != null) {
                    if (netErrorView.getVisibility() != View.VISIBLE) {
                        netErrorView.setVisibility(View.VISIBLE);
                    }
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Non-web URLs are handed to other apps. If no activity resolves the intent, a
                // toast is shown and the URL is consumed. If the configured scheme list allows it,
                // the intent starts in a new task. Otherwise the method returns false and the
                // WebView handles the URL itself, as it also does when building the intent throws.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        if (intent.resolveActivity(context.getPackageManager()) == null){
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return true;
                        }

                        // 仅放行配置中以"#"分隔的协议前缀
                        if (isSchemeAllowed(url)) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return true;
                        }
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    // Web URLs are loaded again by hand so each navigation carries the Referer and
                    // Gray headers. Returning true stops the WebView from loading the same URL a
                    // second time.
                    Map<String, String> newHeader = new HashMap<String, String>();
                    newHeader.put("Referer", url);
                    if (FeatureFlags.DefaultHolder.instance.grayMode) {
                        newHeader.put("Gray", "1");
                    }
                    view.loadUrl(url, newHeader);
                    return true;
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any page with a certificate error is cancelled rather than shown.
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Answers HTTP authentication with stored credentials for the host.
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });
    }

    // Steps back in page history when possible; otherwise it acts like the close button. It does
    // nothing before onCreate has created the WebView.
    public void goBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeButton.performClick();
            }
        }
    }

    // Scans every installed package and matches either of two package names, ignoring case.
    // Returns false if the package list is null.
    public static boolean isQqInstalled(Context context) {
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> pinfo = pManager
                .getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite")
                        || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isSchemeAllowed(String url) {
        GameUpdateManager.getInstance();
        String schemes = GameUpdateManager.getSupportSchemeData();
        if (!TextUtils.isEmpty(schemes)) {
            for (String prefix : schemes.split("#")) {
                if (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Methods here run on the WebView's JavaScript thread, which is why some of them go through
    // handler to change views.
    public final class JsBridge {


        @JavascriptInterface
        public void openFullWebView(String url) {
            FullWebViewActivity.show(context, url);
        }

        @JavascriptInterface
        public void openFullPortraitWebView(String url) {
            FullWebViewActivity.show(context, url, true);
        }

        @JavascriptInterface
        public String getSDKVersion() {
            // Returns the same version string that is appended to the user agent.
            return "1.6.0.3";
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return FeatureFlags.DefaultHolder.instance.grayMode;
        }

        /**
         * 加载错误时JS调用
         *
         * @param url
         */
        @JavascriptInterface
        public void onNetError(String url) {
            // Script-reported counterpart of onReceivedError. It shares the same URL rule, but the
            // view changes are sent to handler as code 2.
            currentUrl = url;
            if (!currentUrl.startsWith("http")
                    && !currentUrl.startsWith("https")) {
                return;
            }
            pageLoadFailed = true;
            handler.sendEmptyMessage(2);
        }

        /**
         * js传来的统计标签
         *
         * @param jsonTag
         */
        @JavascriptInterface
        public void onTag(String jsonTag) {
            LogStore.getInstance(context).addTag(jsonTag);
        }

        @JavascriptInterface
        public String getAccessToken() {
            // Hands out the login token only while the current page is on the same site as the
            // start URL, as judged by WebViewSetup.isSameSite; otherwise it returns null.
            if (!WebViewSetup.isSameSite(pageUrl, initialUrl)) {
                return null;
            }
            return BDGameSDK.getLoginAccessToken();
        }

        @JavascriptInterface
        public void onRealNameAuthResult(String result) {
            // Same same-site gate as getAccessToken. Only a ResultCode of "0" is stored: the JSON
            // plus the current auth version goes under the account id, and the cached login user's
            // real-name and anti-addiction fields are updated. JSON errors are logged.
            if (!WebViewSetup.isSameSite(pageUrl, initialUrl)) {
                return;
            }
            JSONObject json = null;
            try {
                json = new JSONObject(result);
                if (json.getString("ResultCode").equals("0")) {
                    String username = json.getString("BaiduOauthID");
                    json.put("realNameAuthVer", PrefsStore.getAuthenticateVersion(context));
                    PrefsStore.saveAuthenticateState(context, username, json.toString());
                    RealNameAuthInfo authInfo = RealNameAuthInfo.parse(result);
                    CachedLoginUser curCache = LoginSession.InstanceHolder.instance.getLoginUser();
                    if (curCache != null) {
                        curCache.realNameAuth = Integer.parseInt(authInfo.isRealNameAuth);
                        if (!TextUtils.isEmpty(authInfo.antiAddictionTime)) {
                            curCache.antiAddictionTime = Long.parseLong(authInfo.antiAddictionTime);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showBackButton(boolean isShow) {
            // Goes through handler because the back button must be changed on the handler's
            // thread.
            handler.sendEmptyMessage(isShow ? 1 : 0);

        }

        @JavascriptInterface
        public void openQQ(String qq) {
            if (isQqInstalled(context)) {
                // The account number is put into a chat URL. If neither package is installed, a
                // localized toast is shown instead.
                String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + String.valueOf(qq);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                context.startActivity(intent);
            } else {
                showToast(context.getResources().getString(
                        ResourceIds.getStringId(context, "bd_opertioan_no_qq")));
            }
        }

        @JavascriptInterface
        public void refreshUnReadMessage(int msgCount) {
            // Passes the page's unread-message count on to AdPlaceResolver.
            AdPlaceResolver.setUnreadCount(msgCount);
        }

        @SuppressLint("NewApi")
        @JavascriptInterface
        public void copy(String text) {
            ClipboardManager clip = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Places the text on the system clipboard as plain text labelled "text".
            ClipData clipData = ClipData.newPlainText("text", text);
            clip.setPrimaryClip(clipData);
        }

        @JavascriptInterface
        public void dial(String phoneNum) {
            Intent intent = new Intent();
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            intent.setAction(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNum);
            intent.setData(data);
            context.startActivity(intent);

        }

        @JavascriptInterface
        public synchronized boolean isInstall(String packageName) {
            PackageInfo pInfo;
            try {
                // A package counts as installed when its package info can be found;
                // NameNotFoundException maps to false.
                pInfo = context.getPackageManager().getPackageInfo(
                        packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                pInfo = null;
            }
            if (pInfo != null) {
                return true;
            } else {
                return false;
            }
        }

        @JavascriptInterface
        public void h5GuideInstall() {
        }


        @JavascriptInterface
        public void startApp(String packageName) {
            // Launches the package's main activity; nothing happens when it has no launch intent.
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager
                    .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void showToast(String text) {
            // Empty text is ignored. The first call creates one Toast around the shared custom
            // view, and later calls only change its text before showing it centred.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (null == toast) {
                toast = new Toast(context);
                toastText.setText(text);
                toast.setView(toastView);
            } else {
                toastText.setText(text);
            }
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @JavascriptInterface
        public void changeAccount() {
            // Records the statistic, closes the container activity, then tells listeners that the
            // account changed using state code 2005.
            Statistics.getInstance();
            Statistics.getInstance();
            Statistics.sendStatistic(context, "cp_account_change_accountid");
            //关闭悬浮窗
            PlatformManager.getInstance().containerLauncher.container.finish();
            SdkInfoHolder.getInfo();
            EventDispatcher.notifyAccountChanged(SdkInfoBuilder.buildStateJson(2005));
        }

        @JavascriptInterface
        public void modifyPassword() {
            // Records the statistic, then opens password change from the game activity.
            Statistics.getInstance();
            Statistics.getInstance();
            Statistics.sendStatistic(context, "cp_account_modify_password");
            BDGameSDK.modifyPassword(PlatformManager.getInstance().gameActivity);
        }

        @JavascriptInterface
        public boolean hasBindPhoneNum() {
            // Any exception from the SDK check is reported to the page as not bound.
            try {
                return BDGameSDK
                        .hasBindPhoneNum(PlatformManager.getInstance().gameActivity);
            } catch (Exception e) {
                return false;
            }
        }

        @JavascriptInterface
        public void bindPhoneNumber() {
            Statistics.getInstance();
            Statistics.getInstance();
            // Opens the change flow when a phone number is already bound and the bind flow
            // otherwise.
            Statistics.sendStatistic(context, "cp_account_bind_phonenumber");
            if (BDGameSDK
                    .hasBindPhoneNum(PlatformManager.getInstance().gameActivity)) {
                BDGameSDK
                        .changeBindPhoneNum(PlatformManager.getInstance().gameActivity);
            } else {
                BDGameSDK.bindPhoneNum(PlatformManager.getInstance().gameActivity);
            }

        }

        @JavascriptInterface
        public void closeFloatView() {
            //关闭悬浮窗
            PlatformManager.getInstance().containerLauncher.container.finish();
        }

        @JavascriptInterface
        public void showProgressView(String title) {
            // The dialog is created on first use with the shared progress view. An empty title
            // keeps whatever title was set last.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setContentView(progressView);
            }
            if (progressTitle != null && !TextUtils.isEmpty(title)) {
                progressTitle.setText(title);
            }
            progressDialog.show();
        }

        @JavascriptInterface
        public void closeProgressView() {
            // Casts the context to Activity and dismisses only when that activity is not finishing
            // and the dialog is showing. Errors from dismissal are ignored.
            if (context != null
                    && !((Activity) context).isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        }

        @JavascriptInterface
        public String getPublicParameter() {
            // Falls back to the unencrypted SDK info string when publicParams is null.
            return publicParams != null ? publicParams : SdkInfoHolder
                    .getInfo().buildInfo();
        }


        @JavascriptInterface
        public void sessionFailedCallBack() {
            // FloatWindowManager is pointed at the container activity first, so its
            // session-failure handling works on that activity after listeners get state 1004.
            FloatWindowManager.getInstance().activity = PlatformManager
                    .getInstance().containerLauncher.container;
            FloatWindowManager manager = FloatWindowManager.getInstance();
            SdkInfoHolder.getInfo();
            EventDispatcher.notifySessionFailed(SdkInfoBuilder
                    .buildStateJson(1004));
            manager.handleSessionFailed();
        }

        @JavascriptInterface
        public void getRechargeHistory() {
            // Does nothing when no game activity is set.
            if (PlatformManager.getInstance().gameActivity != null) {
                BDGameSDK.enterRechargeHistory(PlatformManager.getInstance()
                        .gameActivity);
            }
        }

        @JavascriptInterface
        public void setTitle(final String title){
            // The title is changed through handler because the view belongs to the handler's
            // thread. Empty titles are ignored.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(title) && titleView != null){
                        titleView.setText(title);
                    }
                }
            });
        }

        @JavascriptInterface
        public boolean isHorizontalScreen(){
            // Reports only the platform flag, unlike the isLandscape field, which also needs
            // Constants.screenLandscape to be 1.
            return PlatformManager.getInstance().isLandscape();
        }

        @JavascriptInterface
        public synchronized void uploadImage(String uploadUrl, String json, String callback) {
            // Sends the upload request as a broadcast from the game activity, with the target URL
            // and JSON as extras, and keeps the callback name.
            uploadCallbackUrl = callback;
            Intent intent = new Intent();
            intent.setAction("com.duoku.uploadimg");
            intent.putExtra("upload_url", uploadUrl);
            intent.putExtra("json", json);
            PlatformManager.getInstance().gameActivity.sendBroadcast(intent);
        }


        @JavascriptInterface
        public synchronized void downloadGame(String id, String currentTime, String auth, String name, String iconUrl, String packageName, String downloadUrl) {
        }

        @JavascriptInterface
        public synchronized void startH5Game(String url) {
            // Empty URLs are ignored. URLs that do not start with "http" must match the configured
            // scheme list before a view intent is started.
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http") && !isSchemeAllowed(url)) {
                    return;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }

        @JavascriptInterface
        public synchronized void enterDownLoadManager() {
        }

        @JavascriptInterface
        public synchronized void pay(String orderNO, String itemName, String price, String extraData, boolean isPurchaseBaiduGoods) {
            try {
                PayOrderInfo orderInfo = new PayOrderInfo();
                orderInfo.setCooperatorOrderSerial(orderNO);
                orderInfo.setProductName(itemName);
                orderInfo.setTotalPriceCent(Long.parseLong(price));
                orderInfo.setRatio(1);
                orderInfo.setExtInfo(extraData);
                orderInfo.setCpUid(BDGameSDK
                        .getLoginUid());
                if (isPurchaseBaiduGoods) {
                    orderInfo.isPurchaseBaiduGoods = "true";
                }

                BDGameSDK.pay((Activity) context, orderInfo, null,
                        new IResponse<PayOrderInfo>() {
                            @Override
                            public void onResponse(int resultCode, String resultDesc,
                                                   PayOrderInfo payOrderInfo) {
                                JSONObject payResult = null;
                                try {
                                    payResult = new JSONObject();
                                    payResult.put("ErrorCode", String.valueOf(resultCode));
                                    payResult.put("ErrorMsg", resultDesc != null ? resultDesc : "");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                webView.loadUrl("javascript:window.adjs.onPayResult(" + payResult.toString() + ")");

                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public synchronized int getDownLoadNum() {
            return 0;
        }
    }

    /**
     * 关闭事件
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        // Finishing the container activity closes the floating window; a failure is only logged.
        public void onClick(View v) {
            try {
                PlatformManager.getInstance().containerLauncher.container.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 返回事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            goBack();
        }
    };

    /**
     * apk下载监听
     */
    @SuppressLint("NewApi")
    final class ApkDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Every download is treated as an APK, is allowed on mobile data or Wi-Fi, and is
            // shown in the downloads UI.
            if (context == null || url == null){
                return;
            }
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);  //直接下载
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The second call replaces the first, so the notification stays visible and
                    // also after completion.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE); //通知栏显示
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);    //下载完成后通知栏显示
                }
                request.setMimeType("application/vnd.android.package-archive");   //设置apk文件类型
                request.allowScanningByMediaScanner();                            //媒体扫描仪
                request.setVisibleInDownloadsUi(true);                            //下载UI可见
                String fileName = null;
                String apkFileName = null;
                // The download directory is created when it does not exist or is not a directory.
                File file = new File(DeviceInfo.downloadPath);
                if (file.exists() && file.isDirectory()) {
                } else {
                    file.mkdirs();
                }

                int last_apk_index = url.lastIndexOf("apk");
                int last_separator_index = 0;
                if (last_apk_index != -1) {
                    fileName = url.substring(0, last_apk_index + 3);
                    last_separator_index = fileName.lastIndexOf('/');
                }
                if (last_separator_index != -1 && fileName != null) {
                    if (last_apk_index != -1 && last_apk_index > last_separator_index) {
                        apkFileName = fileName.substring(last_separator_index + 1, last_apk_index + 3);
                    } else {
                        apkFileName = fileName.substring(last_separator_index + 1);
                    }

                    if (apkFileName != null) {
                        // An APK with that name already in the download directory is opened with
                        // the installer, and no new download starts.
                        File apkFile = new File(DeviceInfo.downloadPath + apkFileName);
                        if (apkFile != null && apkFile.exists()) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                            context.startActivity(intent);
                            return;
                        }
                        request.setDestinationInExternalPublicDir(DeviceInfo.downloadDirType, apkFileName);
                    }
                } else {
                    request.setDestinationInExternalPublicDir(DeviceInfo.downloadDirType, fileName);
                }
                // Only the latest download is remembered: its id goes under "download_id" and
                // "id#name" under "download_install", and each new download overwrites both for
                // DownloadCompleteReceiver. Any exception during setup is silently ignored.
                long id = downloadManager.enqueue(request);
                SharedPreferences sp = context.getSharedPreferences("download_id_list", Context.MODE_PRIVATE);
                sp.edit().putLong("download_id", id).commit();
                final StringBuffer sb = new StringBuffer();
                sb.append(id);
                sb.append("#");
                sb.append(apkFileName);
                sp.edit().putString("download_install", sb.toString().trim()).commit();     //保存id和filename

            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onStop() {
        if (webView != null) {
            String webUrl = webView.getUrl();
            if (!TextUtils.isEmpty(webUrl)
                    && webUrl.contains("certification")) {
                super.onStop();
            } else {
                super.onStop();
            }
        }

    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog = null;
        }
        if (downloadReceiver != null && context != null){
            context.unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * 广播接收
     * getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)当前下载的id，-1是默认值，失败返回的id就是-1
     */
    @SuppressLint("NewApi")
    public final class DownloadCompleteReceiver extends BroadcastReceiver {

        /**
         * 只接受绑定的广播 ACTION_DOWNLOAD_COMPLETE
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the finished download is the one last stored. A missing extra gives
            // -1 and a missing preference gives 0, so those two defaults never match each other.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            SharedPreferences sp = context.getSharedPreferences("download_id_list", Context.MODE_PRIVATE);
            long sp_id = sp.getLong("download_id", 0);
            try {
                if (sp_id == id) {
                    String unInstallApk = sp.getString("download_install", null);
                    if (unInstallApk != null) {
                        // The stored "id#name" must split into exactly two parts whose id matches.
                        // Then the saved file in the download directory is opened with the
                        // installer, using the view's context.
                        String[] apkInfo = unInstallApk.split("#");
                        if (apkInfo != null && apkInfo.length == 2) {
                            String savedId = apkInfo[0];
                            String savedFileName = apkInfo[1];
                            if (savedFileName != null && savedId.equals(String.valueOf(sp_id))) {
                                File apkFile = new File(DeviceInfo.downloadPath + savedFileName);
                                if (apkFile != null && apkFile.exists()) {
                                    Intent installIntent = new Intent();
                                    installIntent.setAction(Intent.ACTION_VIEW);
                                    installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                    FloatWebView2.this.context.startActivity(installIntent);
                                    return;
                                }
                            }
                        }
                    }
                    // Fallback when the saved file is not found: the installer is opened on the
                    // content URI from DownloadManager, in a new task because the receiver's
                    // context may not be an activity.
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent intentLauch = new Intent(Intent.ACTION_VIEW);
                    intentLauch.setDataAndType(downloadManager.getUriForDownloadedFile(sp_id), "application/vnd.android.package-archive");
                    intentLauch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentLauch);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
