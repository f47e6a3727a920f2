/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the sign-in entry points (SMS view,
 * landscape page, social, carrier one-key). Results reach the callbacks on the main thread.
 *
 * SMS: the stand-in has no SMS gateway; the code it issues for a number is shown in a toast
 * ("the SMS"), and only that code signs the number in (or binds it, on SapiWebView's bind
 * widget). One-key: available when the device reports its own number
 * (TelephonyManager.getLine1Number); the sign handed out must come back bound to this device's
 * client id as the SDK's caller binds it. Social: the authorizing app (WeChat/QQ)
 * must be installed; the stand-in cannot finish an authorization in another app, so it reports
 * the failure.
 */
package com.baidu.sapi2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mobstat.HexEncoder;
import com.baidu.sapi2.activity.LoginActivity;
import com.baidu.sapi2.callback.OneKeyLoginCallback;
import com.baidu.sapi2.callback.SmsViewLoginCallback;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.dto.WebSocialLoginDTO;
import com.baidu.sapi2.result.OneKeyLoginResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sapi2.utils.enums.SocialType;

import java.security.SecureRandom;

public class PassportSDK {
    private static final PassportSDK INSTANCE = new PassportSDK();
    /** wrong codes after which the SMS view asks for the full sign-in */
    private static final int MAX_WRONG_CODES = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private SmsViewLoginCallback smsCallback;
    private String smsPhone;
    private String smsCode;
    private int wrongCodes;
    private String oneKeyPhone;
    private String oneKeySign;
    private WebAuthListener pageListener;

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void startSmsViewLogin(SmsViewLoginCallback callback, String extraParams) {
        this.smsCallback = callback;
    }

    /** issues a code for the number and sends it; null, or the reason it was refused */
    public synchronized String sendSmsCode(Context context, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return "请输入正确的手机号";
        }
        smsPhone = phone;
        smsCode = String.format("%06d", random.nextInt(1000000));
        wrongCodes = 0;
        Toast.makeText(context.getApplicationContext(), "【验证码】" + smsCode, Toast.LENGTH_LONG).show();
        return null;
    }

    /** signs in with the code sent to the number; null, or the reason it was refused */
    public String smsLogin(String phone, String code) {
        final SmsViewLoginCallback callback;
        final WebAuthResult result;
        synchronized (this) {
            callback = smsCallback;
            if (TextUtils.isEmpty(code)) {
                return "请输入验证码";
            }
            if (smsCode == null || !smsPhone.equals(phone)) {
                return "请先获取验证码";
            }
            if (!smsCode.equals(code)) {
                if (++wrongCodes < MAX_WRONG_CODES) {
                    return "验证码错误";
                }
                smsCode = null;
                final WebAuthResult needBack = new WebAuthResult(-302, "验证码错误次数过多", "sms");
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNeedBack(needBack);
                        }
                    });
                }
                return needBack.getResultMsg();
            }
            smsCode = null;
            result = SapiAccountManager.getInstance().phoneLogin(phone, "sms");
        }
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
        return null;
    }

    /** true when the code is the one sent to the number; it is then used up */
    synchronized boolean useSmsCode(String phone, String code) {
        if (smsCode == null || !smsPhone.equals(phone) || !smsCode.equals(code)) {
            return false;
        }
        smsCode = null;
        return true;
    }

    /** the SMS view was shown (true) or closed */
    public void onSmsCheckCodeView(final boolean shown) {
        final SmsViewLoginCallback callback;
        synchronized (this) {
            callback = smsCallback;
            if (!shown) {
                smsCode = null;
            }
        }
        if (callback != null) {
            if (shown) {
                callback.onCheckCodeViewShow();
            } else {
                callback.onCheckCodeViewHide();
            }
        }
    }

    public void startHorizontalScreenLogin(Context context, WebAuthListener listener, WebLoginDTO dto) {
        synchronized (this) {
            pageListener = listener;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_SCREEN_TYPE, dto == null ? 0 : dto.screenType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** the landscape page's listener, handed over once */
    public synchronized WebAuthListener takePageListener() {
        WebAuthListener listener = pageListener;
        pageListener = null;
        return listener;
    }

    public void loadThirdPartyLogin(WebAuthListener listener, WebSocialLoginDTO dto) {
        loadThirdPartyLogin(listener, dto.socialType);
    }

    public void loadThirdPartyLogin(final WebAuthListener listener, final SocialType type) {
        SapiAccountManager manager = SapiAccountManager.getInstance();
        final WebAuthResult result;
        if (!manager.checkInit()) {
            result = new WebAuthResult(-201, "帐号服务未初始化", type.getLoginType());
        } else if (!isInstalled(manager.getSapiConfiguration().context, type.getPackageName())) {
            result = new WebAuthResult(-202, type == SocialType.WEIXIN ? "未安装微信" : "未安装QQ", type.getLoginType());
        } else {
            result = new WebAuthResult(-203, "授权未完成", type.getLoginType());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        });
    }

    void checkOneKeyLogin(final OneKeyLoginCallback callback) {
        SapiAccountManager manager = SapiAccountManager.getInstance();
        final OneKeyLoginResult result;
        String phone = manager.checkInit() ? deviceNumber(manager.getSapiConfiguration().context) : null;
        if (phone == null) {
            result = new OneKeyLoginResult(-401, "无法取得本机号码");
        } else {
            String sign = randomHex(32);
            synchronized (this) {
                oneKeyPhone = phone;
                oneKeySign = sign;
            }
            result = new OneKeyLoginResult(0, "可以一键登录");
            result.enable = true;
            result.sign = sign;
            result.encryptPhoneNum = SapiAccountService.mask(phone);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result.enable) {
                    callback.available(result);
                } else {
                    callback.unAvailable(result);
                }
            }
        });
    }

    public void loadOneKeyLogin(Context context, String sign, final OneKeyLoginCallback callback) {
        final OneKeyLoginResult result;
        synchronized (this) {
            String expected = null;
            if (oneKeySign != null) {
                String cuid = SapiUtils.getClientId(context).toUpperCase();
                expected = oneKeySign.substring(0, 8) + HexEncoder.md5Hex(
                        (oneKeySign.substring(8) + HexEncoder.md5Hex(cuid.getBytes(), false)).getBytes(), false);
            }
            if (expected == null || !expected.equals(sign)) {
                result = new OneKeyLoginResult(-402, "一键登录校验失败");
            } else {
                SapiAccountManager.getInstance().phoneLogin(oneKeyPhone, "onekey");
                result = new OneKeyLoginResult(0, "登录成功");
                result.enable = true;
            }
            oneKeySign = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result.getResultCode() == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(result);
                }
            }
        });
    }

    private String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String deviceNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number != null && number.startsWith("+86")) {
                number = number.substring(3);
            }
            return number != null && number.matches("1\\d{10}") ? number : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
