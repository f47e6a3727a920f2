/*
 * Splits a short into two bytes, low byte first, so 0x1234 gives {0x34, 0x12}.
 */
package com.baidu.platformsdk.crypto;

/**
 * short 转 2 字节（小端，与包头其余整数同序）
 */
public final class ShortConverter {
    private ShortConverter() {
    }

    public static byte[] toBytes(short value) {
        return new byte[]{(byte) (value & 255), (byte) ((value >> 8) & 255)};
    }
}
