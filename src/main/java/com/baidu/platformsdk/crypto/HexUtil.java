/*
 * Converts between bytes and hex text. toHex delegates to HexEncoder with no separator, and
 * fromHex parses the pairs itself.
 */
package com.baidu.platformsdk.crypto;

import com.baidu.mobstat.HexEncoder;

/**
 * 十六进制编码（大写），与 fromHex 互逆
 */
public final class HexUtil {
    private HexUtil() {
    }

    public static String toHex(byte[] bytes) {
        return HexEncoder.toHex(bytes, "", true);
    }

    public static byte[] fromHex(String hex) {
        // An odd-length string drops its last character, so "ABC" gives the single byte 0xAB.
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            // parseInt accepts either letter case. "FF" parses to 255, which the cast stores as
            // -1.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
