/*
 * Builds an RSA public key from hex strings and encrypts with it through RsaCipher. Both methods
 * turn checked failures into unchecked exceptions, so callers need no try blocks.
 */
package com.baidu.platformsdk.crypto;

import com.baidu.mobstat.RsaCipher;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * 初始化密钥交换用的 RSA 公钥：十六进制模数与指数建公钥，按 PKCS1 分块加密
 */
public final class RsaUtil {
    private RsaUtil() {
    }

    public static RSAPublicKey generatePublicKey(String hexModulus, String hexExponent) {
        try {
            // Both strings are read as base 16, so "ff" gives 255. A non-hex string ends in the
            // IllegalArgumentException below.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(hexModulus, 16), new BigInteger(hexExponent, 16));
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad rsa key", e);
        }
    }

    public static byte[] encryptBlocks(RSAPublicKey key, byte[] data) {
        try {
            // The key is handed over in its getEncoded form rather than as the key object.
            return RsaCipher.encrypt(false, key.getEncoded(), data);
        } catch (Exception e) {
            throw new IllegalStateException("rsa encrypt error", e);
        }
    }
}
