/*
 * Encrypts and decrypts whole byte arrays with AES using the mode and padding in TRANSFORMATION. A
 * fresh Cipher is built on every call, so no cipher state is shared between threads. generateKey
 * supplies random keys of the right size.
 */
package com.baidu.platformsdk.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字节级 AES（AES/ECB/PKCS5Padding），协议包体（加密类型 4）与会话密钥使用
 */
public final class AesCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AesCipher() {
    }

    /**
     * 生成 16 字节随机会话密钥
     */
    public static byte[] generateKey() {
        // Sixteen bytes make an AES-128 key. SecretKeySpec also accepts 24 or 32 bytes, but any
        // other length fails in cipher.init with InvalidKeyException.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    public static byte[] encrypt(byte[] key, byte[] data) throws InvalidKeyException, NoSuchPaddingException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        // Output length rounds up to the next whole 16-byte block, and input that is already
        // aligned gains a full extra block. For example, 20 bytes become 32, and 16 bytes also
        // become 32.
        return doFinal(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws InvalidKeyException, NoSuchPaddingException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        // A wrong key or truncated input usually fails with BadPaddingException or
        // IllegalBlockSizeException rather than returning garbage.
        return doFinal(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] doFinal(int mode, byte[] key, byte[] data) throws InvalidKeyException,
            NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
