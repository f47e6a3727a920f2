package com.baidu.platform.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{
    private SecretKey key;
    private Cipher cipher;
    private String keyString;
    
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
    
    public final String encrypt(final String s) {
        String s2 = "";
        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, this.key);
            final byte[] doFinal = this.cipher.doFinal(s.getBytes("UTF-8"));
            s2 = stripLineBreaks(Base64Encoder.encode(doFinal, "UTF-8"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return s2;
    }
    
    private static String stripLineBreaks(final String s) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            final char char1 = s.charAt(i);
            if (char1 != '\n' && char1 != '\r') {
                sb.append(s.subSequence(i, i + 1));
            }
        }
        return new String(sb);
    }
}
