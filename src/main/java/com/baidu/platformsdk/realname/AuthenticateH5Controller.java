/*
 * Shows a web page for real-name verification inside a controller view and tells an
 * AuthenticateListener whether the user finished or backed out. createView inflates the layout,
 * configures the WebView, registers a JsBridge under the name BaiDuMobileGameJsBridge, and adds a
 * layout listener that sizes the page and shifts content when the soft keyboard opens.
 * onViewCreated then builds an encrypted parameter string from the logged-in user and loads the
 * URL. The page reports back through JsBridge: a ResultCode of "0" forwards parsed info to
 * onAuthSuccess, while the close button and back key both call onCancel. createView must run
 * before onViewCreated, because onViewCreated uses closeButton and webView.
 */
package com.baidu.platformsdk.realname;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import android.widget.TextView;

import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.realname2.RealNameAuthInfo;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.AesCipher;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.LoginPrefs;
import com.baidu.platformsdk.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthenticateH5Controller extends BaseController implements View.OnClickListener {

    private WebView webView;

    /**
     * Encrypted JSON of user and device details, sent as the param query value. It stays null when
     * no user is logged in or a JSONException is thrown before it is assigned, and the URL then
     * loads with no query.
     */
    private String encodedParams;

    /**
     * Set once by the constructor. accessToken and fromSource go into the encrypted parameters;
     * url is the page loaded in onViewCreated.
     */
    private String accessToken;
    private String fromSource;
    private String url;

    private ImageView closeButton;

    private TextView loadingView;

    /**
     * Receives onCancel from the close button or back key and onAuthSuccess from the page's result
     * call. It is used without a null check, so callers must pass one.
     */
    private AuthenticateListener authenticateListener;

    private LinearLayout netErrorLayout;//网络错误

    /**
     * Its measured height is subtracted from the free height when sizing the page area.
     */
    private LinearLayout titleLayout;

    public AuthenticateH5Controller(ControllerManager manager, String url, String accessToken,
                                    String fromSource, final AuthenticateListener listener) {
        super(manager);
        this.accessToken = accessToken;
        this.fromSource = fromSource;
        this.url = url;
        this.authenticateListener = listener;
    }

    /**
     * Android 与 Js交互信息的桥梁
     * 给H5 进行授权验证用户实名认证的接口
     */
    public final class JsBridge {
        public JsBridge() {
        }

        /**
         * Lets the page read the grayMode flag from FeatureFlags.
         */
        @JavascriptInterface
        public boolean isGrayMode() {
            return FeatureFlags.DefaultHolder.instance.grayMode;
        }

        @JavascriptInterface
        public void showToast(String message) {
            // A null or empty message shows no toast.
            if (TextUtils.isEmpty(message)) {
                return;
            }

            ToastUtil.show(getAppContext(), message);
        }

        /**
         * H5 回传实名认证结果，ResultCode 为 0 时视为认证成功
         */
        @JavascriptInterface
        public void onRealNameAuthResult(String message) {
            // The listener is not called for non-JSON input, a missing ResultCode or any code
            // other than "0". Exceptions are only printed, so the page gets no error back.
            try {
                JSONObject object = new JSONObject(message);
                if (object.getString("ResultCode").equals("0")) {
                    LogStore.getInstance(AuthenticateH5Controller.super.manager.activity).onEvent("authenticate_sucess");
                    RealNameAuthInfo authInfo = RealNameAuthInfo.parse(message);
                    // The version is read from LoginPrefs, not from the page message.
                    authInfo.authVersion = LoginPrefs.getAuthenticateVersion(AuthenticateH5Controller.this.manager.activity);
                    AuthenticateH5Controller.this.authenticateListener.onAuthSuccess(authInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View createView(final Activity activity) {
        // Every view is found through a resource name that ResourceUtil resolves at runtime, so
        // these names must exist in the inflated layout.
        final View view = LayoutInflater.from(activity).inflate(ResourceUtil.getResourceId(activity,"bdp_view_controller_account_authenticate_h5","layout"),null);
        closeButton = (ImageView) view.findViewById(ResourceUtil.getResourceId(activity,"imgClose","id"));
        webView = (WebView) view.findViewById(ResourceUtil.getResourceId(activity,"webView","id"));

        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        //加载错误时候的布局视图
        netErrorLayout = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(activity,"bdp_layout_net_error","id"));
        titleLayout = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(activity,"auth_h5_title","id"));
        loadingView = (TextView) view.findViewById(ResourceUtil.getResourceId(activity,"bdp_web_view_loading","id"));

        WebSettings settings = webView.getSettings();
        setWebSettings(settings);
        // Scripts in any page loaded here can call the JsBridge methods through this global name.
        webView.addJavascriptInterface(new JsBridge(), "BaiDuMobileGameJsBridge");

        //WebChromeClient 是辅助 WebView 处理Javascript的对话框,网站图标,网站标题等
        WebChromeClient baseWebChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Hides the loading text once progress passes 85, before the page has fully
                // loaded. The visibility check stops the call from repeating on every later
                // progress update.
                if (newProgress > 85 && loadingView != null && loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        };
        webView.setWebChromeClient(baseWebChromeClient);


        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true blocks URLs whose scheme does not start with http. Those URLs
                // never load and show no loading text. http and https pages load in place.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return;
                }
                super.onPageStarted(webView, url, bitmap);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, final String url) {
                super.onReceivedError(webView, errorCode, description, url);
                // On a load error the error layout replaces the page. A new retry listener is set
                // on every error and captures the failing URL, so retry reloads that exact URL.
                netErrorLayout.setVisibility(View.VISIBLE);
                AuthenticateH5Controller.this.webView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                Button retryButton = netErrorLayout.findViewById(ResourceUtil.getResourceId(activity,"bdp_btn_retry","id"));
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netErrorLayout.setVisibility(View.GONE);
                        AuthenticateH5Controller.this.webView.setVisibility(View.VISIBLE);
                        AuthenticateH5Controller.this.webView.loadUrl(url);
                    }
                });
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                super.onReceivedSslError(webView, handler, sslError);
                if (handler != null) {
                    // Loading stops on every certificate error. No code path proceeds past one.
                    handler.cancel();//证书校验失败时中止加载
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
                httpAuthHandler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
            }
        };
        webView.setWebViewClient(webViewClient);

        //监听布局变化，调整H5高度，并在软键盘弹起或收起时调整布局
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            /*根据页面高度调整H5高度*/
            @Override
            public void onGlobalLayout() {
                // For example, a 1920 px screen at density 3 loses 94 dp (282 px), giving 1638.
                // Portrait scales that to 1146, and a 150 px title leaves webHeight 996.
                int titleHeight = titleLayout.getMeasuredHeight(); //测量标题的高度
                int freeScreenHeight = DeviceUtils.getScreenHeight(activity) - DeviceUtils.dipToPx(activity, 94);
                //竖屏时只取可用高度的七成
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    freeScreenHeight = (int) (freeScreenHeight * 0.7);
                }
                //设置webview的高度
                int webHeight = freeScreenHeight - titleHeight;
                ViewGroup.LayoutParams layoutParams = netErrorLayout.getLayoutParams();
                //高度不变时不再设置：每次设置都会请求重新布局，布局就停不下来
                if (layoutParams.height != webHeight) {
                    layoutParams.height = webHeight;
                    // The error layout, the WebView and the loading text all get the same height,
                    // so each covers exactly the page area.
                    netErrorLayout.setLayoutParams(layoutParams);

                    layoutParams = webView.getLayoutParams();
                    layoutParams.height = webHeight;
                    webView.setLayoutParams(layoutParams);

                    layoutParams = loadingView.getLayoutParams();
                    layoutParams.height = webHeight;
                    loadingView.setLayoutParams(layoutParams);
                }
                /*通过监听键盘弹起时窗体可用区域的变化来对webview页面的位置进行调整*/
                //判断window大小的变化
                Rect r = new Rect();
                //获取当前界面可视部分
                view.getWindowVisibleDisplayFrame(r);
                //获取可视部分的高度
                int screenHeight = r.height();
                //设置初始的屏幕高度
                if (visibleHeight == 0) {
                    // visibleHeight starts at 0, so the first pass only records the visible frame
                    // height. Later passes compare against it, and changes of 200 px or less leave
                    // it unchanged.
                    visibleHeight = screenHeight;
                } else if (visibleHeight != screenHeight) {//当前记录值和新的值不相等
                    if (visibleHeight - screenHeight > 200) {//键盘弹起了
                        LinearLayout linearLayout = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(manager.activity,"ll_content","id"));
                        LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                        // For example, a visible height that drops from 1800 to 1000 (a gap of
                        // 800, which is over 200) lifts the content block by 48 dp with a negative
                        // top margin.
                        rp.topMargin = -DeviceUtils.dipToPx(getAppContext(), 48);
                        linearLayout.setLayoutParams(rp);
                        visibleHeight = screenHeight;

                    } else if (screenHeight - visibleHeight > 200) {//键盘收起
                        LinearLayout linearLayout = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(manager.activity,"ll_content","id"));
                        LinearLayout.LayoutParams rp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                        // Restores the margin when the visible height grows back by more than 200
                        // px.
                        rp.topMargin = 0;
                        linearLayout.setLayoutParams(rp);
                        visibleHeight = screenHeight;
                    }
                }
            }
        });

        return view;
    }

    /**
     * Last recorded visible window height in px, shared across layout passes. A value of 0 means
     * nothing has been recorded yet.
     */
    private int visibleHeight;

    @Override
    public void onViewCreated(Activity activity, View view) {
        //统计
        LogStore.getInstance(super.manager.activity).onEvent("authenticate_view_show");
        // closeButton was set in createView, so createView must have run first.
        closeButton.setOnClickListener(this);

        try {
            CachedLoginUser cachedLoginUser = LoginSession.InstanceHolder.instance.getLoginUser();
            if (cachedLoginUser != null) {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                String bdUid = cachedLoginUser.baiduOAuthUid;
                // For guest users the uid sent is guest_ followed by guestId instead of
                // baiduOAuthUid.
                if (cachedLoginUser.guest) {
                    bdUid = "guest_" + cachedLoginUser.guestId; //添加游客标识符
                }
                // With no session, sessionID is put as null, which org.json treats as removing the
                // key, so the field is left out. network is the string "1" on Wi-Fi and "0"
                // otherwise.
                JSONObject jsonObject = new JSONObject().
                        put("accessToken", accessToken).
                        put("bdUid", bdUid).
                        put("bdUss", cachedLoginUser.baiduBduss).
                        put("from", fromSource).
                        put("sessionID", ProtocolContext.getInstance().getSession() == null ? null : ProtocolContext.getInstance().getSession().getTokenString()).
                        put("appId", ProtocolContext.getInstance().appId).
                        put("sDKVersion", "1.6.0.3").
                        put("fWVersion", Build.VERSION.RELEASE).
                        put("phoneType", Build.MODEL).
                        put("resolution", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels).
                        put("network", String.valueOf(ProtocolRequest.isWifiConnected(activity) ? 1 : 0));

                ProtocolRequest.isFeatureEnabled();
                this.encodedParams = jsonObject.put("jailbreak", "0").
                        put("channelID", ProtocolContext.getInstance().getChannelId()).
                        toString();
                // The JSON text is encrypted with AesCipher and then URL-encoded below before use
                // as a query value.
                this.encodedParams = new AesCipher().encrypt(this.encodedParams);
            }

        } catch (JSONException e) {
            // Only JSONException is caught here. Any other exception from the block propagates out
            // of onViewCreated.
            e.printStackTrace();
        }
        //加载H5实名认证页面
        StringBuffer buffer = new StringBuffer(url);
        try {
            if (this.encodedParams != null) {
                // The parameter is appended with "?", so url is expected to carry no query string
                // of its own.
                buffer.append("?param=" + URLEncoder.encode(this.encodedParams, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.loadUrl(buffer.toString());
    }

    private void setWebSettings(WebSettings settings) {
        // JavaScript must be on for the page to run and call JsBridge. Overview mode with a wide
        // viewport scales the page to the WebView width.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置WebView适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is handled; clicks from other views do nothing.
        if (view == closeButton) {
            authenticateListener.onCancel();
            //统计
            LogStore.getInstance(super.manager.activity).onEvent("authenticate_close_click");
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back key reports the same cancel and logs the same event as the close button.
        authenticateListener.onCancel();
        //统计
        LogStore.getInstance(super.manager.activity).onEvent("authenticate_close_click");
        return false;
    }

    /**
     * Exactly one of these is called per outcome from this controller, or neither if the page
     * never reports success and the user never closes it.
     */
    public interface AuthenticateListener {
        void onCancel();

        void onAuthSuccess(RealNameAuthInfo authInfo);
    }
}
