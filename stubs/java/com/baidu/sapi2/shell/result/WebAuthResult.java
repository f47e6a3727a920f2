/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the result of a web, SMS or social
 * sign-in.
 */
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

public class WebAuthResult extends SapiResult {
    /** 0: existing account, 1: account created by this sign-in */
    public int accountType;
    private final String loginType;

    public WebAuthResult(int resultCode, String resultMsg, String loginType) {
        super(resultCode, resultMsg);
        this.loginType = loginType;
    }

    /** how the user signed in: "password", "sms", "wx", "qq" */
    public String getLoginType() {
        return loginType;
    }
}
