/*
 * Plain holder for the order fields that QQOrderRequest fills and QQWalletChannel reads.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

public final class QQOrder {
    String tokenId;
    String appId;
    String cashOrderSerial;
    String pubAccount;
    String bargainorId;
    String nonce;
    String sig;
    String sigType;
}
