/*
 * Process-wide settings and state flags held as plain static fields that other classes read and
 * overwrite; for example, OperationRequest overwrites screenLandscape.
 */
package com.baidu.platform.util;

public final class Constants
{
    public static boolean enableLog;
    public static String extraInfo;
    private static String actionPrefix;
    
    static {
        Constants.enableLog = false;
        Constants.extraInfo = "";
        Constants.actionPrefix = "";
        Constants.signKey = "YOUR_SIGN_KEY";
        Constants.appId = "";
        Constants.appKey = "";
        // actionPrefix must be assigned before this line, because the final infoAfterLoginAction
        // is computed from it once, here.
        infoAfterLoginAction = Constants.actionPrefix + "getInfoAfterLogin";
        Constants.screenLandscape = 1;
        Constants.state = 0;
        Constants.initialized = false;
        Constants.ready = false;
    }
    
    public static String signKey;
    public static String appId;
    public static String appKey;
    /**
     * Not set in the static block, so it starts as null.
     */
    public static String sessionKey;
    public static final String infoAfterLoginAction;
    public static int screenLandscape;
    public static int state;
    public static boolean initialized;
    public static boolean ready;
}
