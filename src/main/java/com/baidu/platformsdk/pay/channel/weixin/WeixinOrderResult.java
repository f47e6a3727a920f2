/*
 * Holds the fields parsed from a Weixin order reply.
 */
package com.baidu.platformsdk.pay.channel.weixin;

public final class WeixinOrderResult {
    String cashOrderSerial;
    String parameter;
    String upgradeUrl;
    int upgradeVersion;
    Boolean isH5 = Boolean.FALSE;
}
