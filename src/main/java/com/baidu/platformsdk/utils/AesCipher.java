/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding, using a key built from the bytes of
 * keyText. It returns Base64 text with line breaks removed. One Cipher object is re-initialised on
 * every encrypt call.
 */
package com.baidu.platformsdk.utils;

import com.baidu.platform.util.Base64Encoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
	
    private SecretKey secretKey = null;
	private Cipher cipher = null;
    private String keyText = "YOUR_AES_KEY_16B";

	public AesCipher(){
		try {
			// If construction fails, the fields stay null. encrypt then throws inside its try and
			// returns "".
			secretKey = new SecretKeySpec(keyText.getBytes(), "AES");
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final String encrypt(final String content){
		String result = "";
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] b = cipher.doFinal(content.getBytes("UTF-8"));
			// stripLineBreaks drops any CR or LF the encoder inserts, so the result is a single
			// line.
			result = stripLineBreaks(new String(Base64Encoder.encode(b, "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 去除换行符
	 */
	private static String stripLineBreaks(String input) {
		StringBuffer output = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != '\n' && c != '\r') {
				output.append(input.subSequence(i, i + 1));
			}
		}
		return new String(output);
	}
}
