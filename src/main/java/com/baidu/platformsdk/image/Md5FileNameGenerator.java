/*
 * Turns an image URI into a cache file name. It MD5-hashes the URI's bytes in the platform default
 * charset and reads the 16-byte digest as a signed BigInteger. It then takes the absolute value
 * and prints it in base 36, giving only digits and lowercase letters.
 */
package com.baidu.platformsdk.image;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5FileNameGenerator implements FileNameGenerator {

    @Override
    public final String generate(String imageUri) {
        byte[] md5 = md5(imageUri.getBytes());
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(36);
    }

    private static byte[] md5(byte[] key) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key);
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }
}
