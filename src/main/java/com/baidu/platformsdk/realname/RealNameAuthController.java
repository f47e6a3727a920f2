/*
 * Decides after login, or before payment, whether the current user must complete real-name
 * verification, and reports one outcome to an AuthCallback. startAuth checks the realNameAuthOpen
 * flag and the logged-in user. requestAuth asks the server through AccountApi and, for an
 * unverified user, replaces the current controller with AuthenticateH5Controller. Every path ends
 * in onAuthResult. fromLogin selects the "0" or "1" type sent to the server and page, and whether
 * a cashier result can come back, so it must be set before startAuth.
 */
package com.baidu.platformsdk.realname;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.realname2.RealNameAuthInfo;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.utils.LoginPrefs;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.widget.LoadingDialog;

public final class RealNameAuthController {
    ControllerManager manager;

    String authUrl;

    public boolean fromLogin = true;

    private AuthCallback callback;

    /**
     * Shown while the server request runs and hidden as soon as its callback arrives.
     */
    LoadingDialog loadingDialog;

    public RealNameAuthController(ControllerManager manager, AuthCallback authCallback) {
        this.manager = manager;
        callback = authCallback;
        loadingDialog = new LoadingDialog(manager.activity);
    }

    /**
     * 判断用户是否需要实名认证
     */
    public final void startAuth() {
        // With the flag off, no request is made and the user counts as verified with code 0.
        if (FeatureFlags.DefaultHolder.instance.realNameAuthOpen) {
            CachedLoginUser currentUser = LoginSession.InstanceHolder.instance.getLoginUser();
            Logger.d();

            if (currentUser != null) {
                requestAuth(currentUser);
            } else {
                // With no logged-in user the result is failure with code 1.
                onAuthResult(false, 1, null);
            }
        } else {
            //关闭了实名认证
            Logger.d();
            onAuthResult(true, 0, null);
        }
    }

    /*
    *  向服务端发送验证判断用户是否需要实名认证
    * */
    private void requestAuth(final CachedLoginUser user) {
        loadingDialog.loadStatusShow(null);

        String urlType = fromLogin ? "0" : "1";
        AccountApi.startAuthTask(manager.activity, user.accessToken, urlType, new ICallback() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object responseData) {
                // responseData must be a RealNameAuthInfo or null, or this cast throws.
                RealNameAuthInfo authInfo = (RealNameAuthInfo) responseData;
                loadingDialog.loadStatusHide();

                // The server's code and description are passed through unchanged as a failure.
                if (resultCode != 0 || authInfo == null) {
                    onAuthResult(false, resultCode, resultDesc);
                    return;
                }
                //判断用户是否已经实名认证，0--未实名认证，1--已实名认证
                if ("0".equals(authInfo.isRealNameAuth)) {
                    authUrl = authInfo.realNameAuthUrl;
                    final RealNameAuthController self = RealNameAuthController.this;
                    String realNameType = self.fromLogin ? "0" : "1";
                    // Cancelling in the page gives failure code 1, the same as having no logged-in
                    // user.
                    manager.replace(new AuthenticateH5Controller(self.manager, authUrl, user.accessToken, realNameType, new AuthenticateH5Controller.AuthenticateListener() {
                        @Override
                        public void onCancel() {
                            self.onAuthResult(false, 1, null);
                        }

                        @Override
                        public void onAuthSuccess(RealNameAuthInfo authInfo) {
                            //Realname authenticate success, the message should keep to local
                            LoginPrefs.saveAuthenticateState(self.manager.activity, authInfo.baiduOauthId, authInfo.toJson());
                            // The result was already saved under baiduOauthId. If parseInt or
                            // parseLong throws, the exception is printed and fields not yet set on
                            // the in-memory user stay unchanged.
                            try {

                                //Set the realname message to current LoginUser
                                CachedLoginUser tempUser = LoginSession.InstanceHolder.instance.getLoginUser();
                                if (tempUser != null) {
                                    tempUser.realNameAuth = Integer.parseInt(authInfo.isRealNameAuth);
                                    if (!TextUtils.isEmpty(authInfo.antiAddictionTime)) {
                                        tempUser.antiAddictionTime = Long.parseLong(authInfo.antiAddictionTime);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //如果非登录成功后的实名认证走这里
                            if (!self.fromLogin && authInfo.isEnterCashier.equals("1")) {
                                // Code 2 sends authInfo.authInfo as the description. This happens
                                // only outside login and when isEnterCashier is "1".
                                String cashierParams = authInfo.authInfo;
                                self.onAuthResult(false, 2, cashierParams);
                                return;
                            }
                            self.onAuthResult(true, 0, null);
                        }
                    }), null);
                } else {
                    // The user is already verified, so the state is saved and no page is shown.
                    LoginPrefs.saveAuthenticateState(manager.activity, authInfo.baiduOauthId, authInfo.toJson());
                    //如果非登录成功后的实名认证走这里
                    if (!fromLogin) {
                        // Outside login, "0" means success and any other value gives cashier code
                        // 2.
                        if (authInfo.isEnterCashier.equals("0")){
                            onAuthResult(true,0,null);
                        } else {
                            String cashierParams = authInfo.authInfo;
                            onAuthResult(false, 2, cashierParams);
                        }
                    }else {
                        onAuthResult(true,0,null);
                    }
                }
            }
        });
    }


    public final void onAuthResult(boolean success, int resultCode, String resultDesc) {

        boolean accountPromptCanLogout =  FeatureFlags.DefaultHolder.instance.realNameAuthForce;

        //非成功状态，并且用户被允许退出登录，提示认证失败
        if (!success && accountPromptCanLogout && fromLogin) {
            // The toast appears only for failures during login when realNameAuthForce is set.
            Toast.makeText(manager.activity, "实名认证失败，退出登录", Toast.LENGTH_LONG).show();
        }

        //认证回调，后续操作

        success = success || !accountPromptCanLogout;
        // Without realNameAuthForce every failure reaches the callback as success, with the
        // original code kept. For example, a cancel arrives as (true, 1, null).
        callback.onAuthResult(success,resultCode,resultDesc);
    }

    public interface AuthCallback {
        void onAuthResult( boolean success, int resultCode, String message);
    }

}
