/*
 * Configures a WebView to load the platform home page with an extended user agent, extra request
 * headers and a JavaScript bridge, and defines that bridge's methods for the hosted pages.
 * setupWebView enables JavaScript and storage and registers one JsBridge instance. It then loads
 * the home URL and installs a WebViewClient that keeps http(s) navigation inside the view and
 * hands other schemes to external apps only when they match a configured list. The client writes
 * each starting page URL into the bridge's pageUrl, and isSameSite compares it with the home URL
 * so that getAccessToken and onRealNameAuthResult act only for pages on the home page's scheme and
 * host. The other bridge methods forward page calls to package queries, intents, the clipboard,
 * statistics and the SDK's account and pay flows.
 */
package com.baidu.platformsdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.AdPlaceResolver;
import com.baidu.platform.EventDispatcher;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.info.SdkInfoBuilder;
import com.baidu.platform.info.SdkInfoHolder;
import com.baidu.platform.statistics.Statistics;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platform.util.ResourceIds;
import com.baidu.platform.web.config.WebUrls;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.realname2.RealNameAuthInfo;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.config.FeatureFlags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView初始化
 */
public final class WebViewSetup {

    /**
     * Wires settings, bridge, initial load and both clients onto the given view; the bridge built
     * here is shared with the WebViewClient below, which keeps its pageUrl current.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(Activity activity, WebView webview) {

        // 开启缓存Application 缓存API
        WebSettings settings = webview.getSettings();
        // JavaScript must be on for the page to reach the object registered through
        // addJavascriptInterface below.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        // 开启DOM storage API功能
        settings.setDomStorageEnabled(true);
        //加载缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Appends a token to the WebView's default user agent instead of replacing it, so the
        // original browser identification stays at the front of the string.
        String oldUa = settings.getUserAgentString();
        StringBuffer sb = new StringBuffer(oldUa);
        sb.append(" BaiduMgame/1.6.0.3");
        settings.setUserAgentString(sb.toString());
        settings.getUserAgentString();

        // Kept in a final local so the anonymous WebViewClient can update bridge.pageUrl on each
        // page start.
        final JsBridge bridge = new JsBridge(webview, activity);
        webview.addJavascriptInterface(bridge, "BaiduMobileGameJsBridge");
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        try {
            HashMap<String, String> header = new HashMap<String, String>();
            // The first load sends the home URL as its own Referer; the Gray header is added under
            // the same flag test that shouldOverrideUrlLoading uses, so loads made by this code
            // carry it consistently.
            header.put("Referer", WebUrls.HOME_URL);

            if (FeatureFlags.DefaultHolder.instance.grayMode) {
                header.put("Gray", "1");
            }
            webview.loadUrl(WebUrls.HOME_URL, header);
        } catch (Exception e) {
            // On failure the exception is only printed and no page is loaded, but the clients
            // below are still installed.
            e.printStackTrace();
        }
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Stored before the page runs any script, so bridge calls from this page see its
                // address; volatile because JavascriptInterface methods run on a WebView
                // background thread, not on the UI thread that delivers this callback.
                bridge.pageUrl = url;
                CookieManager.getInstance().getCookie(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returning true means this code handled the URL and the WebView must not load it;
            // returning false lets the WebView load it itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
                if (url.startsWith("http") || url.startsWith("https")){  //支持http 与https
                    // http(s) targets are reloaded in this same view with the target as Referer
                    // and the Gray header when enabled, then true stops the default load so the
                    // request isn't made twice.
                    Map<String, String> header = new HashMap<String, String>();
                    header.put("Referer", url);

                    if (FeatureFlags.DefaultHolder.instance.grayMode) {
                        header.put("Gray", "1");
                    }
                    view.loadUrl(url, header);
                    return true;
                }

                try {
                    // Any other scheme becomes a VIEW intent; when no activity resolves it, a
                    // toast is posted to the UI thread and true is returned so the WebView doesn't
                    // try to load an unknown scheme.
                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    if (intent.resolveActivity(activity.getPackageManager()) == null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "应用未安装", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return true;
                    }
                    // 只有以配置的scheme开头的链接才交给外部应用打开，多个scheme以#分隔
                    GameUpdateManager.getInstance();
                    String schemeList = GameUpdateManager.getSupportSchemeData();
                    if (!TextUtils.isEmpty(schemeList)) {
                        String schemes[] = schemeList.split("#");
                        if (schemes != null && schemes.length > 0) {
                            for (int i = 0; i < schemes.length; i++) {
                                String scheme = schemes[i];
                                if (!TextUtils.isEmpty(scheme)) {
                                    if (url.startsWith(scheme)) {
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent);
                                        return true;
                                    }
                                }
                            }
                        }
                        return false;
                    }

                } catch (Exception e) { // 防止crash
                    // Any exception, from parsing, resolving or starting the activity, returns
                    // false and leaves the URL to the WebView.
                    return false;
                }
                return false;
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Every certificate error cancels the load, so a page with an SSL problem is never
                // shown; the null check only guards the handler.
                if (handler != null) {
                    handler.cancel();
                }
            }

            //用户名与密码,WebView会保存密码并且在下次有相同的请求时自动填写
            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                // The boolean result, which tells whether saved credentials may be used, is
                // ignored before the default handling runs.
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        });
    }

    /**
     * 页面与平台页是否同一协议、同一主机
     */
    public static boolean isSameSite(String page, String home) {
        // A null page or home URL counts as a different site, so an unset pageUrl denies access.
        if (page == null || home == null) {
            return false;
        }
        Uri p = Uri.parse(page);
        Uri h = Uri.parse(home);
        return p.getHost() != null && p.getHost().equalsIgnoreCase(h.getHost())
                && TextUtils.equals(p.getScheme(), h.getScheme());
    }

    /**
     * 供H5页面调用的JS交互接口
     */
    public static final class JsBridge {

        /**
         * Used for package queries, toasts, intents and the clipboard; pay casts it to Activity,
         * so it must be the Activity passed to the two-argument constructor.
         */
        public Context context;
        public WebView webView;
        /** 当前页面地址，平台首页同站的页面才可取登录信息、回传实名结果 */
        volatile String pageUrl;

        /**
         * Leaves context and webView null, so any bridge method that uses either cannot work on an
         * instance built this way.
         */
        public JsBridge() {
        }

        public JsBridge(WebView webView, Activity context) {
            this.context = context;
            this.webView = webView;
        }

        /**
         * 打开QQ
         */
        @JavascriptInterface
        public final void openQQ(String qq) {
            // Scans every installed package for either of two hard-coded package names, compared
            // ignoring case, and stops at the first match.
            boolean has = false;
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo pi = packages.get(i);
                    String packageName = pi.packageName;
                    if (packageName.equalsIgnoreCase("com.tencent.qqlite")
                            || packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                        has = true;
                        break;
                    }
                }
            }
            if (has) {
                // Only when a match was found is the chat URI built with the given number
                // appended; otherwise a toast shows the string resource looked up by name.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } else {
                showToast(context.getResources().getString(ResourceIds.getStringId(context, "bd_opertioan_no_qq")));
            }
        }

        /**
         * 获取SDK版本
         */
        @JavascriptInterface
        public final String getSDKVersion() {
            // Same value as the token appended to the user agent in setupWebView.
            return "1.6.0.3";
        }

        /**
         * 打Tag
         */
        @JavascriptInterface
        public final void onTag(String eventId) {
            // Records the event id through the LogStore instance obtained for this context.
            LogStore.getInstance(context).addTag(eventId);
        }

        /**
         * 网络异常
         */
        @JavascriptInterface
        public final void onNetError(String url) {
        }

        /**
         * 展示BackButton
         */
        @JavascriptInterface
        public final void showBackButton(boolean isShow) {
        }

        /**
         * 启动Apk
         */
        @JavascriptInterface
        public final void startApp(String packageName) {
            // Null when the package isn't installed or has no launcher activity; then nothing
            // happens.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }

        /**
         * 是否已安装指定包名的应用
         */
        @JavascriptInterface
        public final synchronized boolean isInstall(String packageName) {
            boolean installed = false;
            PackageInfo packageInfo;
            try {
                // getPackageInfo throws when the package is absent; the catch turns that into null
                // and thus false, and so does any other failure.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                packageInfo = null;
            }
            if (packageInfo != null) {
                installed = true;
            }
            return installed;
        }

        /**
         * 刷新未读消息数量
         */
        @JavascriptInterface
        public final void refreshUnReadMessage(int amount) {
            // The count from the page is passed on unchanged.
            AdPlaceResolver.setUnreadCount(amount);
        }

        /**
         * Toast显示
         */
        @JavascriptInterface
        public final void showToast(String content) {
            // Null or empty text is ignored; openQQ also calls this from Java to report a missing
            // app.
            if (TextUtils.isEmpty(content))
                return;
            Toast.makeText(context, content, Toast.LENGTH_LONG).show();
        }

        /**
         * 拷贝文本至剪切板
         */
        @SuppressLint("NewApi")
        @JavascriptInterface
        public final void copy(String content) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Replaces the clipboard's primary clip with the given text under the label "text".
            ClipData clip = ClipData.newPlainText("text", content);
            clipboard.setPrimaryClip(clip);
        }

        /**
         * 拨号
         */
        @JavascriptInterface
        public final void dial(String phoneNumber) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in; it doesn't place the call.
            final Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            context.startActivity(intent);
        }

        /**
         * 获取公共参数
         */
        @JavascriptInterface
        public final String getPublicParameter() {
            // Always returns null to the page.
            return null;
        }

        /**
         * 开启H5游戏
         */
        @JavascriptInterface
        public synchronized final void startH5Game(String url) {
            if (!TextUtils.isEmpty(url)) {
                final Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return;
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }

        /**
         * 打开下载管理器
         */
        @JavascriptInterface
        public synchronized final void enterDownLoadManager() {
        }

        /**
         * 获取下载中的数量
         */
        @JavascriptInterface
        public synchronized final int getDownLoadNum() {
            // Always reports zero.
            int downLoadedNum = 0;
            return downLoadedNum;
        }

        /**
         * 下载游戏
         */
        @JavascriptInterface
        public final synchronized void downloadGame(String id, String name, String url,
                String icon, String packageName, String version, String size) {
        }

        /**
         * 设置标题
         */
        @JavascriptInterface
        public final void setTitle(String title) {
        }

        /**
         * 关闭悬浮窗界面
         */
        @JavascriptInterface
        public final void closeFloatView() {
            // Finishes the container held by PlatformManager's container launcher.
            PlatformManager.getInstance().containerLauncher.container.finish();
        }

        /**
         * 切换账号
         */
        @JavascriptInterface
        public final void changeAccount() {
            // Sends the account-change statistic, closes the container, then notifies listeners
            // with the state JSON built for code 2005; the container is finished before listeners
            // hear of the change.
            Statistics.getInstance();
            Statistics.getInstance();
            Statistics.sendStatistic(context,
                    "cp_account_change_accountid");
            PlatformManager.getInstance().containerLauncher.container.finish();
            SdkInfoHolder.getInfo();
            EventDispatcher.notifyAccountChanged(SdkInfoBuilder.buildStateJson(2005));
        }

        /**
         * 修改密码
         */
        @JavascriptInterface
        public final void modifyPassword() {
            Statistics.getInstance();
            Statistics.getInstance();
            Statistics.sendStatistic(context,
                    "cp_account_modify_password");
            // Uses the game activity held by PlatformManager, not this bridge's context.
            BDGameSDK.modifyPassword(PlatformManager.getInstance().gameActivity);
        }

        /**
         * 判断是否已经绑定了手机号，返回结果布尔值
         */
        @JavascriptInterface
        public final boolean hasBindPhoneNum() {
            // Any exception, for instance with no game activity set, is reported to the page as
            // not bound.
            try {
                return BDGameSDK.hasBindPhoneNum(PlatformManager.getInstance().gameActivity);
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * 绑定手机号
         */
        @JavascriptInterface
        public final void bindPhoneNumber() {
            Statistics.getInstance();
            Statistics.getInstance();
            Statistics.sendStatistic(context,
                    "cp_account_bind_phonenumber");
            // A bound number leads to the change-number flow, an unbound one to the bind flow;
            // unlike hasBindPhoneNum this call is not wrapped in a try.
            if (BDGameSDK.hasBindPhoneNum(PlatformManager.getInstance().gameActivity)) { //判断是否绑定手机号
                BDGameSDK.changeBindPhoneNum(PlatformManager.getInstance().gameActivity);
            } else {
                BDGameSDK.bindPhoneNum(PlatformManager.getInstance().gameActivity);
            }
        }

        /**
         * 上传图片
         */
        @JavascriptInterface
        public synchronized final void uploadImage(final String uploadToken, final String uid,
                                                   final String imagePath) {
        }

        /**
         * 是否横屏
         */
        @JavascriptInterface
        public final boolean isHorizontalScreen() {
            // Orientation comes from PlatformManager, not from this bridge's context.
            return PlatformManager.getInstance().isLandscape();
        }

        /**
         * 是否是灰度模式 true：灰度模式 false:全量模式
         */
        @JavascriptInterface
        public final boolean isGrayMode() {
            // Same flag that decides whether loads carry the Gray header.
            return FeatureFlags.DefaultHolder.instance.grayMode;
        }

        /**
         * 显示加载进度条
         */
        @JavascriptInterface
        public final void showProgressView(String text) {
        }

        /**
         * 关闭加载进度条
         */
        @JavascriptInterface
        public final void closeProgressView() {
        }

        /**
         * 进入充值记录
         */
        @JavascriptInterface
        public final void getRechargeHistory() {
            // Skipped without a game activity, since the SDK call needs one.
            if (PlatformManager.getInstance().gameActivity != null)
                BDGameSDK.enterRechargeHistory(PlatformManager.getInstance().gameActivity);
        }

        /**
         *获取AccessToken
         */
        @JavascriptInterface
        public final String getAccessToken() {
            // Pages whose scheme or host differ from the home URL get null instead of the token.
            if (!isSameSite(pageUrl, WebUrls.HOME_URL)) {
                return null;
            }
            return BDGameSDK.getLoginAccessToken();
        }

        /**
         * 实名认证
         */
        @JavascriptInterface
        public final void onRealNameAuthResult(String json) {
            // Same site check as getAccessToken; a result from any other page is dropped without
            // parsing.
            if (!isSameSite(pageUrl, WebUrls.HOME_URL)) {
                return;
            }
            try {
                // getString throws JSONException when a key is missing, which the catch below
                // prints and then ignores, so nothing is stored.
                JSONObject result = new JSONObject(json);
                String resultCode = result.getString("ResultCode");
                // Only ResultCode "0" is stored; the JSON is saved with the current auth version
                // added, keyed by the ID field read just above.
                if (resultCode.equals("0")) {
                    String bdid = result.getString("BaiduOauthID");

                    result.put("realNameAuthVer", PrefsStore.getAuthenticateVersion(context));
                    PrefsStore.saveAuthenticateState(context, bdid, result.toString());

                    // Parsed from the original json, so the realNameAuthVer added above is not
                    // part of this object.
                    RealNameAuthInfo realNameAuthInfo = RealNameAuthInfo.parse(json);
                    CachedLoginUser user = LoginSession.InstanceHolder.instance.getLoginUser();
                    // With no cached login user only the stored state changes; antiAddictionTime
                    // is updated only when the result carries a non-empty value.
                    if (user != null) {
                        user.realNameAuth = Integer.parseInt(realNameAuthInfo.isRealNameAuth);
                        if (!TextUtils.isEmpty(realNameAuthInfo.antiAddictionTime)) {
                            user.antiAddictionTime = Long.parseLong(realNameAuthInfo.antiAddictionTime);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 会话失效回调
         */
        @JavascriptInterface
        public final void sessionFailedCallBack() {
        }

        /**
         * 支付
         *
         * @param orderSerial      外部订单号
         * @param productName      商品名称
         * @param priceCent        商品价格(分)
         * @param extInfo          自定义信息
         * @param isBaiduGoodsPost 是否是百度币充值
         */
        @JavascriptInterface
        public final synchronized void pay(String orderSerial, String productName, String priceCent,
                                           String extInfo, boolean isBaiduGoodsPost) {
            // Requires the bridge context to be an Activity; any exception here, such as a failed
            // cast or a non-numeric price, is printed and no payment or page callback happens.
            try {
                Activity activity = (Activity) context;
                PayOrderInfo order = new PayOrderInfo();
                order.setCooperatorOrderSerial(orderSerial);
                order.setProductName(productName);
                // The price is in cents, so "600" becomes 600; the ratio is fixed at 1 and the CP
                // uid comes from the current login.
                order.setTotalPriceCent(Long.parseLong(priceCent));
                order.setRatio(1);
                order.setExtInfo(extInfo);
                order.setCpUid(BDGameSDK.getLoginUid());
                if (isBaiduGoodsPost) {
                    // 是否是百度币充值 true
                    order.isPurchaseBaiduGoods = "true";
                }
                BDGameSDK.pay(activity, order, null, new IResponse() {
                    @Override
                    public void onResponse(int resultCode, String resultDesc, Object extraData) {
                        String payResult = "";
                        // -30 maps to cancelled, -31 to failed with the SDK's description, 0 to
                        // success, and -32 or any other code to "submitted, result unknown".
                        switch (resultCode) {
                            case -30:
                                payResult = "取消支付";
                                break;
                            case -31:
                                payResult = "支付失败：" + resultDesc;
                                break;
                            case 0:
                                payResult = "支付成功:" + resultDesc;
                                break;
                            case -32:
                            default:
                                payResult = "订单已经提交，支付结果未知";
                                break;
                        }
                        Toast.makeText(context, payResult, Toast.LENGTH_LONG).show();
                        // The raw code reaches the page, for example
                        // "javascript:androidPayCallback(-31)", so the page must define
                        // androidPayCallback.
                        webView.loadUrl("javascript:androidPayCallback(" + resultCode + ")");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
