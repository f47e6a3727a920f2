/*
 * Wraps one RSA public key, readable and settable only inside this package.
 */
package com.baidu.platformsdk.config;

import java.security.interfaces.RSAPublicKey;

public final class RsaKeyHolder {
    RSAPublicKey publicKey;
}
