/*
 * A non-cancelable dialog offering one-tap login with the device's phone number, plus a button
 * that leads to other login methods. Tapping the login button derives a signature from the given
 * sign and the device client id, then asks the passport SDK to log in. On success the dialog
 * closes, and the passport session is checked against the account service through AccountApi. On
 * failure a toast appears and the other-method listener is invoked. The BaseController supplies
 * the loading display and the final result.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.HexEncoder;
import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.a.ui.AccountForbiddenHelper;
import com.baidu.platformsdk.a.ui.DialogCallback;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.login.SelectAccountLoginController;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.result.OneKeyLoginResult;
import com.baidu.sapi2.utils.SapiUtils;

public class OneKeyLoginDialog extends BaseDialog {
    static final String TAG = "OneKeyLoginDialog";
    /**
     * Raw signature from the constructor; machiningSignWithCuid rewrites it before each login
     * request.
     */
    String sign;
    private View.OnClickListener listener;
    private View otherLoginMethodBtn;
    private TextView loginPhoneNum;
    private String apkSize;
    private View oneBtnLogin;
    private String phone;
    BaseController vc;

    public OneKeyLoginDialog(Context context, String sign, BaseController vc) {
        super(context);
        this.setCancelable(false);
        this.sign = sign;
        this.vc = vc;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getResourceId(context, "bdp_view_account_one_key_login", "layout"), null);
        otherLoginMethodBtn = view.findViewById(ResourceUtil.getResourceId(context, "other_login_method", "id"));
        loginPhoneNum = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "login_phone_num", "id"));
        oneBtnLogin = view.findViewById(ResourceUtil.getResourceId(context, "one_btn_login", "id"));

        // Without a listener, the other-method button gets no handler. The same listener is also
        // called directly when one-tap login fails.
        if (null != listener) {
            otherLoginMethodBtn.setOnClickListener(listener);
        }
        // The phone set through setText appears after a fixed label.
        loginPhoneNum.setText("本机号码" + phone);

        oneBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneKeyLogin(sign);
            }
        });
        return view;
    }

    public OneKeyLoginDialog setButtonA(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public OneKeyLoginDialog setText(String phoneNumber) {
        this.phone = phoneNumber;
        return this;
    }

    private String machiningSignWithCuid(String sign) {
        String resultSign = null;
        // The sign must be at least 8 characters long. A shorter or empty sign returns null, and
        // that null is passed on to the SDK.
        if (TextUtils.isEmpty(sign) || sign.length() <= 7) {
            return resultSign;
        }
        // For a 40-character sign, the first 8 characters are kept and the remaining 32 are
        // hashed. The result is prefix + md5Hex(suffix + md5Hex(uppercase client id)), which is 8
        // + 32 = 40 characters. A sign of exactly 8 characters hashes an empty suffix.
        String prefix = sign.substring(0, 8);
        String suffix = sign.substring(8, sign.length());
        String cuid = SapiUtils.getClientId(getContext()).toUpperCase();
        String cuidSign = HexEncoder.md5Hex((suffix + HexEncoder.md5Hex(cuid.getBytes(), false)).getBytes(), false);
        resultSign = prefix + cuidSign;
        return resultSign;
    }

    // 调用sdk实现一键登录
    private void oneKeyLogin(String sign) {
        LogStore.getInstance(getContext()).record("one_key_login_btn_clik");
        PassportSDK.getInstance().loadOneKeyLogin(getContext(), machiningSignWithCuid(sign), new OneKeyLoginCallback() {
            @Override
            public void onSuccess(final OneKeyLoginResult result) {
                Logger.flush();
                // Code and message are logged joined by an underscore; for example, code 0 with
                // message ok is recorded as 0_ok.
                LogStore.getInstance(getContext()).record("one_key_login_btn_clik_suc", result.getResultCode() + "_" + result.getResultMsg());
                // 登录成功，走我们自己SDK的登录流程
                OneKeyLoginDialog.this.dismiss();
                // The dialog closes first, and from here the login flow reports only through vc.
                doBaiduLogin();
            }

            @Override
            public void onFail(final OneKeyLoginResult result) {
                LogStore.getInstance(getContext()).record("one_key_login_btn_clik_fail", result.getResultCode() + "_" + result.getResultMsg());
                Toast.makeText(getContext(), String.format("一键登录失败 (%d:%s)", result.getResultCode(), result.getResultMsg()), Toast.LENGTH_SHORT).show();
                // A failed one-tap login falls through to the other-login path by calling the
                // listener as if the other-method button had been clicked.
                listener.onClick(otherLoginMethodBtn);
            }

            // Guide-process results are ignored.
            @Override
            public void onGuideProcess(final OneKeyLoginResult result) {
            }
        });
    }

    /**
     * 免密登录完成后，走我们自己的SDK的登录流程
     */
    private void doBaiduLogin() {
        // The loading indicator shown here is hidden in the check callback, whatever code comes
        // back.
        vc.showLoading(ResourceUtil.getResourceId(getContext(), "bdp_dialog_loading_login", "string"));
        // Reads the session the passport SDK holds after one-tap login; its bduss, username and
        // uid feed the account check.
        SapiAccount account = SapiAccountManager.getInstance().getSession();
        String bduss = account.bduss;
        final String username = account.username;
        String uid = account.uid;

        // 检查账号
        AccountApi.startCheckAccount(getContext(), username, bduss, uid, new ICallback<Object>() {
            @Override
            public void onCallback(int code, String msg, Object data) {
                // Performance tag 204 records whether the check succeeded, with only code 0
                // counted as success.
                PerformanceTagManager.enqueue(getContext(), PerformanceTag.create(204).setSuccess(code == 0));
                vc.hideLoading();
                if (code == 0) {
                    LogStore.getInstance(getContext()).record("login_success");
                    Context ctx = getContext();
                    // Code 0 finishes the controller with result 0 and the bdp_passport_login
                    // string.
                    vc.finishWithResult(0, ctx.getString(ResourceUtil.getResourceId(ctx, "bdp_passport_login", "string")));
                } else if (code == 95) {
                    // 账号封停
                    AccountForbiddenHelper.showAccountForbidden(getContext(), msg, new DialogCallback() {
                        // The empty callback means nothing further happens once the forbidden
                        // notice closes.
                        @Override
                        public void onCallback() {
                        }
                    });
                } else if (code == 80030) {
                    // Code 80030 shows a separate forbidden dialog for the username; any other
                    // code only shows msg as a toast.
                    SelectAccountLoginController.showForbiddenDialog(getContext(), username);
                } else {
                    ToastUtil.show(getContext(), msg);
                }
            }
        });

        // This runs on every path through doBaiduLogin, whatever code the account check returns.
        StatService.setUserId(getContext(), account.uid);
    }
}
