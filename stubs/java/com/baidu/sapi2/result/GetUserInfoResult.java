/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the user info of a signed-in account.
 */
package com.baidu.sapi2.result;

public class GetUserInfoResult extends SapiResult {
    /** the bound phone, masked; empty when none is bound */
    public String secureMobile;

    public GetUserInfoResult(int resultCode, String resultMsg) {
        super(resultCode, resultMsg);
    }
}
