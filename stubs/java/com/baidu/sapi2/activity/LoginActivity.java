/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the SDK's own sign-in screen that
 * PassportSDK.startHorizontalScreenLogin opens. It shows the sign-in page in a SapiWebView and tells
 * the WebAuthListener the outcome (leaving the screen is a failure, -301).
 */
package com.baidu.sapi2.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

public class LoginActivity extends Activity {
    public static final String EXTRA_SCREEN_TYPE = "sapi_screen_type";

    private WebAuthListener listener;
    private SapiWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = PassportSDK.getInstance().takePageListener();
        webView = new SapiWebView(this);
        setContentView(webView);
        webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                finish();
            }
        });
        webView.setAuthorizationListener(new AuthorizationListener() {
            @Override
            public void onSuccess() {
                WebAuthListener l = listener;
                listener = null;
                if (l != null) {
                    l.beforeSuccess(SapiAccountManager.getInstance().getSession());
                    l.onSuccess(new WebAuthResult(0, "登录成功", "password"));
                }
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                WebAuthListener l = listener;
                listener = null;
                if (l != null) {
                    l.onFailure(new WebAuthResult(errorCode, errorMsg, "password"));
                }
                finish();
            }
        });
        webView.loadLogin();
    }

    @Override
    public void onBackPressed() {
        webView.back();
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.onFailure(new WebAuthResult(-301, "用户取消登录", "password"));
            listener = null;
        }
        webView.destroy();
        super.onDestroy();
    }
}
