/*
 * Holds the token copied into request headers and the AES key used for encrypt type 4.
 */
package com.baidu.platformsdk.config;

public final class SessionData {
    byte[] token;
    byte[] sessionKey;

    /**
     * 会话标识（初始化下发的 SessionId）
     */
    public String getTokenString() {
        return token == null ? null : new String(token);
    }
}
