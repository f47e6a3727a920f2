package com.baidu.mobstat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HexEncoder {
    public static String md5Hex(byte[] bs, boolean zHex) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(bs);
            return toHex(md.digest(), "", zHex);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each byte is padded to two digits and followed by sep, so a non-empty sep also ends the
     * string, e.g. "0a:ff:".
     */
    public static String toHex(byte[] bs, String sep, boolean zHex) {
        StringBuilder zBuff = new StringBuilder();
        for (byte b : bs) {
            // Masking with 255 keeps negative bytes from turning into eight-digit hex.
            String s = Integer.toHexString(b & 255);
            if (zHex) {
                // When zHex is set the digits are upper case, otherwise lower case.
                s = s.toUpperCase();
            }
            if (s.length() == 1) {
                zBuff.append("0");
            }
            zBuff.append(s).append(sep);
        }
        return zBuff.toString();
    }
}
