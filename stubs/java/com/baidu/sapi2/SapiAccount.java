/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): a signed-in passport account.
 */
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String username;
    /** the session token the platform server checks */
    public String bduss;
    /** the bound phone, when the account has one */
    public String phone;
}
