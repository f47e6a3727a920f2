package com.baidu.platformsdk.config;

public final class SessionData {
    byte[] token;
    byte[] sessionKey;
}
