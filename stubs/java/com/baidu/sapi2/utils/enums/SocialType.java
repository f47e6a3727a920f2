/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the social sign-in kinds, with the
 * package of the app each one authorizes through.
 */
package com.baidu.sapi2.utils.enums;

public enum SocialType {
    WEIXIN("com.tencent.mm", "wx"),
    QQ_SSO("com.tencent.mobileqq", "qq");

    private final String packageName;
    private final String loginType;

    SocialType(String packageName, String loginType) {
        this.packageName = packageName;
        this.loginType = loginType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLoginType() {
        return loginType;
    }
}
