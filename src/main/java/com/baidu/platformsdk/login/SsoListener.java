package com.baidu.platformsdk.login;

/**
 * Marker type; SsoLogin only checks whether one is set.
 */
public interface SsoListener {
}
