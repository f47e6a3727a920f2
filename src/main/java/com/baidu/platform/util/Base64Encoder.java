/*
 * Encodes bytes as Base64 text. Each group of three input bytes becomes four table entries, and a
 * trailing one or two bytes are padded out to a full group of four.
 */
package com.baidu.platform.util;

import java.io.UnsupportedEncodingException;

public final class Base64Encoder
{
    private static final byte[] encodeTable;
    
    public static String encode(final byte[] array, final String s) throws UnsupportedEncodingException {
        // The output needs 4 bytes for each started group of three. For 5 input bytes that is 8
        // bytes, and this sizing allocates 9.
        final byte[] array2 = new byte[array.length * 4 / 3 + (array.length * 4 / 3 / 76 + 3)];
        int i = 0;
        int n = 0;
        // The 24 bits of each full group split into four 6-bit table indexes, taken from the high
        // bits of each byte first, moving down to the low six bits of the third byte.
        for (int length = array.length - array.length % 3; i < length; i += 3) {
            array2[n++] = Base64Encoder.encodeTable[(array[i] & 0xFF) >> 2];
            array2[n++] = Base64Encoder.encodeTable[(array[i] & 0x3) << 4 | (array[i + 1] & 0xFF) >> 4];
            array2[n++] = Base64Encoder.encodeTable[(array[i + 1] & 0xF) << 2 | (array[i + 2] & 0xFF) >> 6];
            array2[n++] = Base64Encoder.encodeTable[array[i + 2] & 0x3F];
        }
        // Remainder 1 gives two entries plus two pad bytes, and remainder 2 gives three entries
        // plus one pad byte. Empty input returns an empty string.
        switch (array.length % 3) {
            case 1: {
                array2[n++] = Base64Encoder.encodeTable[(array[i] & 0xFF) >> 2];
                array2[n++] = Base64Encoder.encodeTable[(array[i] & 0x3) << 4];
                array2[n++] = 61;
                array2[n++] = 61;
                break;
            }
            case 2: {
                array2[n++] = Base64Encoder.encodeTable[(array[i] & 0xFF) >> 2];
                array2[n++] = Base64Encoder.encodeTable[(array[i] & 0x3) << 4 | (array[i + 1] & 0xFF) >> 4];
                array2[n++] = Base64Encoder.encodeTable[(array[i + 1] & 0xF) << 2];
                array2[n++] = 61;
                break;
            }
        }
        return new String(array2, 0, n, s);
    }
    
    static {
        encodeTable = new byte[] { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47 };
    }
}
