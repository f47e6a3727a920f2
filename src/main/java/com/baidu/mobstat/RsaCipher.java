/*
 * Encrypts and decrypts data of any length with RSA and PKCS#1 padding by splitting it into blocks
 * the key can handle and joining each block's output. encrypt and decrypt decode the key through
 * loadKey, derive a block length from the modulus size and pass it to doRSA. encryptByPublicKey
 * uses the key from PublicKeyProvider and passes the ciphertext to Base64Encoder.encode.
 */
package com.baidu.mobstat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.baidu.platform.util.Base64Encoder;

public class RsaCipher {
    /**
     * Any exception, from key parsing through encoding, returns an empty string.
     */
    public static String encryptByPublicKey(byte[] content) {
        try {
            return Base64Encoder.encode(encrypt(false, PublicKeyProvider.getPublicKey(), content), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] encrypt(boolean isPrivate, byte[] key, byte[] content) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // For a 2048-bit modulus the plaintext block is (2048 + 1) / 8 - 11 = 245 bytes, and each
        // block encrypts to 256 bytes.
        RSAKey rsaKey = loadKey(isPrivate, key);
        // PKCS#1 padding takes 11 bytes of each block
        return doRSA(Cipher.ENCRYPT_MODE, (Key) rsaKey, ((rsaKey.getModulus().bitLength() + 1) / 8) - 11, content);
    }

    public static byte[] decrypt(boolean isPrivate, byte[] key, byte[] content) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        RSAKey rsaKey = loadKey(isPrivate, key);
        // Each ciphertext block is one full modulus length, 256 bytes for a 2048-bit key, so input
        // is consumed in blocks of that size.
        return doRSA(Cipher.DECRYPT_MODE, (Key) rsaKey, (rsaKey.getModulus().bitLength() + 1) / 8, content);
    }

    private static RSAKey loadKey(boolean isPrivate, byte[] key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        if (isPrivate) {
            // The key bytes must be PKCS#8 for a private key and X.509 for a public one, matching
            // isPrivate.
            return (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(key));
        }
        return (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(key));
    }

    private static byte[] doRSA(int mode, Key key, int encryptBlockLen, byte[] content) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // doFinal resets the cipher to its initialized state, so one instance handles every block
        // in turn.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        int offSet = 0;
        // Empty content skips the loop and returns an empty array.
        while (offSet < content.length) {
            int inputLen = content.length - offSet;
            // The final block takes whatever remains: 500 bytes with 245-byte blocks become 245,
            // 245 and 10.
            if (inputLen > encryptBlockLen) {
                inputLen = encryptBlockLen;
            }
            bao.write(cipher.doFinal(content, offSet, inputLen));
            offSet += encryptBlockLen;
        }
        return bao.toByteArray();
    }
}
