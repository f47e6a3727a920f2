/*
 * Encrypts text with AES in ECB mode with PKCS5 padding under a fixed key, and returns the result
 * as single-line Base64 from Base64Encoder. The key and cipher are made once in the constructor
 * and reused by every encrypt call.
 */
package com.baidu.platform.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{
    private SecretKey key;
    private Cipher cipher;
    private String keyString;
    
    /**
     * If setup throws, cipher stays null. encrypt then fails inside its try block and returns "".
     */
    public AesCipher() {
        this.key = null;
        this.cipher = null;
        this.keyString = "YOUR_AES_KEY_16B";
        try {
            this.key = new SecretKeySpec(this.keyString.getBytes(), "AES");
            this.cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final String encrypt(final String plainText) {
        String encrypted = "";
        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, this.key);
            final byte[] cipherBytes = this.cipher.doFinal(plainText.getBytes("UTF-8"));
            encrypted = stripLineBreaks(Base64Encoder.encode(cipherBytes, "UTF-8"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return encrypted;
    }
    
    /**
     * Copies every character except CR and LF, so the result is a single line.
     */
    private static String stripLineBreaks(final String text) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);
            if (ch != '\n' && ch != '\r') {
                sb.append(text.subSequence(i, i + 1));
            }
        }
        return new String(sb);
    }
}
