/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the WebView that shows the passport
 * pages (sign-in, sign-up, forgotten password, and for a signed-in account's bduss: modify
 * password and the bind/rebind phone widget). The stand-in's pages are small local HTML forms
 * that post to the page bridge "sapi" (see PageBridge), which acts on the stand-in account
 * manager and tells the listeners set on this view; a refused entry is shown on the page.
 * The bind widget's SMS code is shown in a toast, as the SMS view shows it (PassportSDK).
 */
package com.baidu.sapi2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.BindWidgetAction;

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
    /** the account the modify-password and bind pages act for */
    private String bduss;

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

    public void loadModifyPwd(String bduss) {
        this.bduss = bduss;
        loadPage("修改密码", input("o", "password", "原密码") + input("n", "password", "新密码")
                + button("确定", "modifyPwd", "o", "n"));
    }

    public void loadBindWidget(BindWidgetAction action, String bduss) {
        this.bduss = bduss;
        loadPage(action.getName(), input("m", "tel", "手机号") + button("获取验证码", "sendCode", "m")
                + "<br>" + input("c", "number", "验证码") + button("确定", "bindMobile", "m", "c"));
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
        loadPage(title, input("u", "text", "帐号/手机号") + input("p", "password", "密码")
                + button(button, action, "u", "p"));
    }

    private void loadPage(String title, String form) {
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h3>" + title + "</h3>" + form + "</body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private static String input(String id, String type, String hint) {
        return "<input id=\"" + id + "\" type=\"" + type + "\" placeholder=\"" + hint + "\"><br>";
    }

    /** a button that calls the bridge with the values of the given inputs */
    private static String button(String text, String call, String... ids) {
        StringBuilder args = new StringBuilder();
        for (String id : ids) {
            args.append(args.length() == 0 ? "" : ",")
                    .append("document.getElementById('").append(id).append("').value");
        }
        return "<button onclick=\"sapi." + call + "(" + args + ")\">" + text + "</button>";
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
            finishPage(SapiAccountManager.getInstance().resetPassword(username, password), false);
        }

        @JavascriptInterface
        public void modifyPwd(String oldPassword, String newPassword) {
            finishPage(SapiAccountManager.getInstance().modifyPassword(bduss, oldPassword, newPassword), true);
        }

        /** sends the bind widget's SMS code to the number (a refused number is shown on the page) */
        @JavascriptInterface
        public void sendCode(final String phone) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String refused = PassportSDK.getInstance().sendSmsCode(getContext(), phone);
                    if (refused != null) {
                        Toast.makeText(getContext(), refused, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void bindMobile(String phone, String code) {
            finishPage(PassportSDK.getInstance().useSmsCode(phone, code)
                    ? SapiAccountManager.getInstance().bindMobile(bduss, phone)
                    : new SapiResult(-105, "验证码错误"), false);
        }

        /** a refused entry is shown on the page; success ends it (ChangePwdCallback after a password change) */
        private void finishPage(final SapiResult result, final boolean passwordChanged) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result.getResultCode() != 0) {
                        Toast.makeText(getContext(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
                    } else if (passwordChanged) {
                        if (changePwdCallback != null) {
                            changePwdCallback.onSuccess();
                        }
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
