/*
 * Carries the cash order serial and jump URL read from a successful reply.
 */
package com.baidu.platformsdk.pay.order;

public final class JumpUrlResult {
    public String cashOrderSerial;
    public String jumpUrl;
}
