/*
 * Stand-in for the vendor's passport (sign-in) SDK, com.baidu.sapi2, which no registry serves:
 * the base result of its calls (a code and a message).
 */
package com.baidu.sapi2.result;

public class SapiResult {
    protected int resultCode;
    protected String resultMsg;

    public SapiResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
