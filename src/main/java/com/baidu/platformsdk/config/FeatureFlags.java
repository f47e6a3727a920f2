/*
 * Holds SDK switches and server-supplied login settings in one shared mutable instance. Because
 * the constructor is private, that instance is reached only through DefaultHolder.instance. Fields
 * are plain and unsynchronized and start at the defaults shown. The login switch and value
 * settings are strings, and the guest configuration strings start as null.
 */
package com.baidu.platformsdk.config;

/**
 * 标识
 */
public final class FeatureFlags {
    /**
     * 缺省实例
     */
    public static final class DefaultHolder {
        /**
         * Created once, when DefaultHolder is first initialized; JVM class initialization
         * guarantees that single creation across threads.
         */
        public static final FeatureFlags instance = new FeatureFlags();
    }

    public boolean realNameRequired = false;
    public boolean grayMode = false;
    public boolean logEnabled = false;
    /**
     * Package-private, unlike its neighbours, so only code in this package can read or change it.
     */
    boolean showTips = true;
    public boolean realNameAuthOpen = false;
    public boolean realNameAuthForce = false;
    public boolean autoCheck = true;

    public String pwdLoginSwitch = "0";
    public String pwdLoginValue = "1";
    public String smsLoginSwitch = "0";
    public String smsLoginValue = "1";
    public String payLoginSwitch = "0";
    public String payLoginValue = "1";
    public String thirdLoginSwitch = "0";

    /**
     * 初始化下发的开关（InitRequest）
     */
    public boolean guideUserToBaidu = false;
    public boolean initPending = true;
    public boolean perfOpen = false;
    public boolean realNameCheckDefault = true;
    public boolean bdussRequired = false;

    /**
     * 游客登录下发的配置（GuestLoginRequest 的 sdk_guest_config）
     */
    public String showLoginDefault;
    /**
     * These stay null until a caller assigns them.
     */
    public String supportGuest;
    public String loginList;
    public String registDefault;
    public String upgradeDefault;
    public String dontNeedNotifyCp;

    private FeatureFlags() {
    }
}
