/*
 * Wraps AesCipher with the single key in KEY for every call. The string pair adds hex encoding on
 * top of the byte pair, so encode output round-trips only through decode.
 */
package com.baidu.platformsdk.crypto;

/**
 * 本地保存数据的可逆加密（固定密钥 AES）：字符串形式 encode/decode（十六进制），字节形式 encryptToBytes/decryptToString。
 * 失败时返回 null。
 */
public final class CryptoUtil {
    private static final byte[] KEY = "YOUR_AES_KEY_16B".getBytes();

    private CryptoUtil() {
    }

    public static String encode(String plain) {
        byte[] enc = encryptToBytes(plain);
        // For example, "hello" is 5 UTF-8 bytes, padded to one 16-byte block, giving 32 hex
        // characters.
        return enc == null ? null : HexUtil.toHex(enc);
    }

    public static String decode(String encoded) {
        // Bad hex ends here too: a non-hex pair throws NumberFormatException, and null input fails
        // in length(). Both return null.
        try {
            return decryptToString(HexUtil.fromHex(encoded));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encryptToBytes(String plain) {
        try {
            // A null plain fails inside the try and also yields null.
            return AesCipher.encrypt(KEY, plain.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptToString(byte[] enc) {
        try {
            return new String(AesCipher.decrypt(KEY, enc), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
