package com.cytalix.ef.util;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the first 16 characters of the key as both key and IV.
 * Ciphertext is standard Base64 text.
 */
public class AES256Util {

	private String iv;
	private SecretKeySpec keySpec;

	/**
	 * @param key 16자 이상의 키 문자열
	 */
	public AES256Util(String key) throws UnsupportedEncodingException {
		this.iv = key.substring(0, 16);
		byte[] keyBytes = new byte[16];
		byte[] b = key.getBytes("UTF-8");
		System.arraycopy(b, 0, keyBytes, 0, keyBytes.length);
		this.keySpec = new SecretKeySpec(keyBytes, "AES");
	}

	/**
	 * 암호화
	 * @param str 평문
	 * @return Base64 암호문
	 */
	public String aesEncode(String str) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
		byte[] encrypted = c.doFinal(str.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	/**
	 * 복호화
	 * @param str Base64 암호문
	 * @return 평문
	 */
	public String aesDecode(String str) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
		byte[] decoded = Base64.getDecoder().decode(str);
		return new String(c.doFinal(decoded), "UTF-8");
	}
}
