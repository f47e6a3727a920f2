/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the result of the carrier one-key
 * login check and login.
 */
package com.baidu.sapi2.result;

public class OneKeyLoginResult extends SapiResult {
    /** true when the device's number can sign in with one key */
    public boolean enable;
    /** the sign handed back to loadOneKeyLogin */
    public String sign;
    /** the device's number, masked for display */
    public String encryptPhoneNum;

    public OneKeyLoginResult(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
