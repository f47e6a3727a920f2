/*
 * Sends a request to bind a phone number to the account named by an access token, optionally with
 * a security code. On success it updates the logged-in user held by LoginSession. The three
 * factories differ only in the SecurityType they send and in whether a masked phone number is
 * kept. After a successful reply, the masked number is compared with the current account name;
 * when the visible digits match, the account and nick names are replaced by the masked number and
 * saved through AccountApi.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.Pair2;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.login.LoginSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号请求任务
 */
public final class BindPhoneTask extends ProtocolRequest<Void> {
    private String accessToken;
    private String phoneNo;
    private String phoneCode;
    /**
     * Set only by createWithSecurity; when it is null or empty, the account name is never
     * rewritten.
     */
    private String maskedPhoneNo;
    private String securityType = null;
    private String securityCode;
    
    private BindPhoneTask(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }
    
    /**
     * SecurityType为1
     */
    public static BindPhoneTask create(Context context, String accessToken, 
            String phoneNo, String phoneCode, String securityCode) {
        return build(context, accessToken, phoneNo, phoneCode, "1", securityCode);
    }
    
    /**
     * SecurityType为2，并记录手机号掩码
     */
    public static BindPhoneTask createWithSecurity(Context context, String accessToken, 
            String phoneNo, String phoneCode, String maskedPhoneParam, String securityCode) {
        final BindPhoneTask task = build(context, accessToken, phoneNo, phoneCode, "2", securityCode);
        task.maskedPhoneNo = maskedPhoneParam;
        return task;
    }
    
    /**
     * 不带安全验证参数
     */
    public static BindPhoneTask createWithoutSecurity(Context context,
            String accessToken, String phoneNo, String phoneCode) {
        return build(context, accessToken, phoneNo, phoneCode, null, null);
    }
    
    /**
     * Common builder for all three factories. The task targets AppConfig.gameCallUrl and always
     * uses the same encryption type and act.
     */
    private static BindPhoneTask build(Context context, String accessToken, String phoneNumber,
            String phoneCode, String securityType, String securityCode) {
        final BindPhoneTask task = new BindPhoneTask(context, AppConfig.gameCallUrl, 
                                                     ProtocolContext.getInstance());
        task.setEncryptType(4);
        task.act = 11;
        task.accessToken = accessToken;
        task.phoneNo = phoneNumber;
        task.phoneCode = phoneCode;
        task.securityType = securityType;
        task.securityCode = securityCode;
        
        return task;
    }
    
    @Override
    public final JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("PhoneNo", phoneNo);
        body.put("PhoneCode", phoneCode);
        // With no security type, the body sends "0" and leaves SecurityCode out.
        if (securityType == null) {
            body.put("SecurityType", "0");
        } else {
            body.put("SecurityType", securityType);
            body.put("SecurityCode", securityCode);
        }
        
        return body;
    }
    
    @Override
    public final boolean parseResponse(ProtocolContext protocolContext, int code, Pair2<String, Void> result,
            JSONObject json) {
        super.parseResponse(protocolContext, code, result, json);
        
        // A non-zero code returns true and leaves both result and the user alone.
        if (code != 0) {
            return true;
        }
        
        CachedLoginUser user = LoginSession.InstanceHolder.instance.getLoginUser();
        if (user != null) {
            // The phone flag is set on the in-memory user in every case, but
            // AccountApi.saveAccount is called only in the name-update branch below.
            user.hasPhoneNum = true;
            /**
             * 当手机号掩码与当前帐号名的非掩码部分一致时，以掩码更新帐号名。
             */
            boolean needUpdate = false;
            
            String username = user.accountName;
            // The lengths must match because characters are compared position by position.
            if (TextUtils.isEmpty(maskedPhoneNo) || TextUtils.isEmpty(username)
                    || maskedPhoneNo.length() != username.length()) {
                needUpdate = false;
            } else {
                // Every non-digit becomes 'a', and the span from the first to the last 'a' is
                // skipped; the rest must match the user name. For example, "138****1234" gives the
                // span 3..6, so positions 0-2 and 7-10 are compared, and the user name
                // "13812341234" matches. With no non-digit, both indexes are -1 and every position
                // is compared.
                String temp = maskedPhoneNo.replaceAll("[^0-9]", "a");
                int firstIndex = temp.indexOf("a");
                int lastIndex = temp.lastIndexOf("a");
                boolean equal = true;
                for (int i = 0; i < temp.length(); i++) {
                    // 非数字的掩码部分不做比较
                    if (i < firstIndex || i > lastIndex) {
                        if (temp.charAt(i) != username.charAt(i)) {
                            equal = false;
                            break;
                        }
                    }
                }
                needUpdate = equal;
            }
            
            if (needUpdate) {
                user.accountName = maskedPhoneNo;
                user.nickName = maskedPhoneNo;
                AccountApi.saveAccount(context, user);
            }
        }
        
        // result.second stays unset because the result type is Void.
        result.first = "ok";
        
        return true;
    }
    
    @Override
    public final String getUrl() {
        final String url = AppConfig.gameCallUrl;
        if (!TextUtils.isEmpty(url)) {
            return url;
        } else {
            return super.getUrl();
        }
    }
}
