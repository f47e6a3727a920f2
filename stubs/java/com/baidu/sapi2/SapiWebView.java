/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the WebView that shows the passport
 * pages (sign-in, sign-up, forgotten password). The stand-in's pages are small local HTML forms
 * that post to the page bridge "sapi" (see PageBridge), which signs in against the stand-in
 * account manager and tells the listeners set on this view; a refused entry is shown on the page.
 */
package com.baidu.sapi2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

import java.util.List;

public class SapiWebView extends WebView {

    public interface OnBackCallback {
        void onBack();
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface BindWidgetCallback {
        void onPhoneNumberExist(String phone);
    }

    public interface ChangePwdCallback {
        void onSuccess();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBackCallback onBackCallback;
    private OnFinishCallback onFinishCallback;
    private BindWidgetCallback bindWidgetCallback;
    private ChangePwdCallback changePwdCallback;
    private AuthorizationListener authorizationListener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public SapiWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageBridge(), "sapi");
    }

    public void setOnBackCallback(OnBackCallback callback) {
        this.onBackCallback = callback;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        this.onFinishCallback = callback;
    }

    public void setBindWidgetCallback(BindWidgetCallback callback) {
        this.bindWidgetCallback = callback;
    }

    public void setChangePwdCallback(ChangePwdCallback callback) {
        this.changePwdCallback = callback;
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        this.authorizationListener = listener;
    }

    public void loadLogin() {
        loadLogin(null);
    }

    /** @param fastLoginFeatures the quick sign-in kinds offered on the page (the stand-in offers none) */
    public void loadLogin(List<String> fastLoginFeatures) {
        loadForm("登录", "login", "登录");
    }

    public void loadRegist(List<String> fastRegFeatures) {
        loadForm("注册", "regist", "注册");
    }

    public void loadForgetPwd() {
        loadForm("找回密码", "resetPwd", "设置新密码");
    }

    /** the page's back key: back in the page history, else the app's OnBackCallback */
    public void back() {
        if (canGoBack()) {
            goBack();
        } else if (onBackCallback != null) {
            onBackCallback.onBack();
        }
    }

    private void loadForm(String title, String action, String button) {
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h3>" + title + "</h3>"
                + "<input id=\"u\" placeholder=\"帐号/手机号\"><br>"
                + "<input id=\"p\" type=\"password\" placeholder=\"密码\"><br>"
                + "<button onclick=\"sapi." + action + "(document.getElementById('u').value,"
                + "document.getElementById('p').value)\">" + button + "</button>"
                + "</body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /** the stand-in pages' bridge to the SDK (calls arrive off the main thread) */
    public final class PageBridge {
        @JavascriptInterface
        public void login(String username, String password) {
            report(SapiAccountManager.getInstance().passwordLogin(username, password));
        }

        @JavascriptInterface
        public void regist(String username, String password) {
            report(SapiAccountManager.getInstance().register(username, password));
        }

        @JavascriptInterface
        public void resetPwd(String username, String password) {
            final WebAuthResult result = SapiAccountManager.getInstance().resetPassword(username, password);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result.getResultCode() != 0) {
                        Toast.makeText(getContext(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
                    } else if (onFinishCallback != null) {
                        onFinishCallback.onFinish();
                    }
                }
            });
        }

        /** success goes to the AuthorizationListener; a refused entry is shown on the page */
        private void report(final WebAuthResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result.getResultCode() != 0) {
                        Toast.makeText(getContext(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
                    } else if (authorizationListener != null) {
                        authorizationListener.onSuccess();
                    }
                }
            });
        }
    }
}
