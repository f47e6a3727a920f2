/*
 * Lazily creates one 1024-bit RSA key pair per process and returns its public key, X.509-encoded.
 */
package com.baidu.mobstat;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/**
 * RsaCipher.encryptByPublicKey 使用的公钥（X.509 编码）。
 * 没有可用的服务端公钥，进程内生成一对 RSA 密钥并提供其公钥。
 */
final class PublicKeyProvider {

    private static KeyPair keyPair;

    private PublicKeyProvider() {
    }

    static synchronized byte[] getPublicKey() throws NoSuchAlgorithmException {
        // The first caller generates the pair under the lock, and later callers reuse the same
        // pair.
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        }
        return keyPair.getPublic().getEncoded();
    }
}
