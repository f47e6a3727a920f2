/*
 * Produces lowercase hexadecimal digests: MD5 and SHA-256 of a byte array, and SHA-256 of a file's
 * contents. Each public method gets a fresh MessageDigest and hands it to hashBytes or hashFile to
 * feed the data. toHex then renders the digest. An unknown algorithm yields an empty string
 * instead of an exception.
 */
package com.baidu.mobstat;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    private static String hashBytes(MessageDigest algorithm, byte[] input) {
        algorithm.update(input);
        return toHex(algorithm.digest());
    }

    /**
     * Reads the file in 4048-byte chunks, so the file is never held whole in memory. A path that
     * is not a regular file, such as a missing path or a directory, returns an empty string.
     */
    private static String hashFile(MessageDigest algorithm, File src) {
        if (src.isFile()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(src);
                byte[] buf = new byte[4048];
                while (true) {
                    int len = is.read(buf);
                    if (-1 == len) {
                        break;
                    }
                    algorithm.update(buf, 0, len);
                }
            } catch (Exception e) {
                // a read error still yields the digest of what was read so far
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e2) {
                    }
                }
                return toHex(algorithm.digest());
            } catch (Throwable th) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e3) {
                    }
                }
                throw th;
            }
            try {
                is.close();
            } catch (Exception e) {
            }
            return toHex(algorithm.digest());
        }
        return "";
    }

    private static String toHex(byte[] bytes) {
        StringBuilder retVal = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops sign extension: byte 0xAF (-81) >> 4 is -6, masked to
            // 10, giving 'a'; the low nibble 15 gives 'f'.
            int hi = (bytes[i] >> 4) & 15;
            int lo = bytes[i] & 15;
            // Nibbles 10 to 15 map from ASCII 97 ('a') on, and 0 to 9 from ASCII 48 ('0') on, so
            // output is lowercase and twice the byte count.
            retVal.append((char) (hi >= 10 ? ((hi - 10) + 97) : hi + 48));
            retVal.append((char) (lo >= 10 ? ((lo - 10) + 97) : lo + 48));
        }
        return retVal.toString();
    }

    public static class Md5Hasher {
        public static String md5(byte[] input) {
            try {
                // JCA algorithm names are case-insensitive, so "md5" resolves; any exception here
                // yields an empty string.
                return HashUtils.hashBytes(MessageDigest.getInstance("md5"), input);
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static class Sha256Hasher {
        public static String sha256(byte[] input) {
            try {
                return HashUtils.hashBytes(MessageDigest.getInstance("SHA-256"), input);
            } catch (Exception e) {
                return "";
            }
        }

        public static String sha256(File src) {
            try {
                // Only a missing algorithm is caught here; hashFile handles read errors itself.
                return HashUtils.hashFile(MessageDigest.getInstance("SHA-256"), src);
            } catch (NoSuchAlgorithmException e) {
                return "";
            }
        }
    }
}
