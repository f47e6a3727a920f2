/*
 * Converts bytes to hex text with an optional separator and case, and renders an MD5 digest that
 * way.
 */
package com.baidu.mobstat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HexEncoder {
    public static String md5Hex(byte[] bs, boolean upperCase) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(bs);
            return toHex(md.digest(), "", upperCase);
        } catch (NoSuchAlgorithmException e) {
            // Unlike HashUtils, a missing MD5 provider is thrown unchecked rather than turned into
            // an empty string.
            throw new RuntimeException(e);
        }
    }

    public static String toHex(byte[] bs, String sep, boolean upperCase) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bs) {
            // Masking with 255 gives 0 to 255, so negative bytes never print as ffffffxx.
            String s = Integer.toHexString(b & 255);
            if (upperCase) {
                // When upperCase is set the digits are upper case, otherwise lower case.
                s = s.toUpperCase();
            }
            // toHexString drops leading zeros, so 0x0A prints "a" and is padded to "0a".
            if (s.length() == 1) {
                hex.append("0");
            }
            // The separator follows every byte, including the last: {0x0A, 0xFF} with ":" gives
            // "0a:ff:".
            hex.append(s).append(sep);
        }
        return hex.toString();
    }
}
