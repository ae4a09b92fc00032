package com.cytalix.commons.crypto;

import com.cytalix.commons.util.Base64Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DesEcbWithSha1 implements ISymmetricCipher {

	private static final String ENC_TYPE = "UTF8";
	private static String CRYPTO_ALG = "DES/ECB/PKCS5Padding";
	public static String DES = "DES/ECB/PKCS5Padding";
	public static String DESede = "DESede/ECB/PKCS5Padding";
	
	private final static String HASH_ALG = "sha1";
	private final static String HASH_RANDOM_ALG = "SHA1PRNG";
	
	private final String cryptoAlg;
	
	public DesEcbWithSha1 () {
		cryptoAlg = CRYPTO_ALG;
	}
	
	public DesEcbWithSha1 (String alg) {
		cryptoAlg = alg;
	}
	
	public static void setCryptoAlg(String alg) {
		CRYPTO_ALG = alg;
	}
	
	private Cipher getCipher () {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(cryptoAlg);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return cipher;
	}
	
	/**
	 * 데이터를 암호화한다. (암호화 알고리즘 CRYPTO_ALG)
	 * @param key --> 사용할 키
	 * @param byteData --> 대상 byte[]
	 * @return --> Base64로 인코딩된 암호문
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public String encrypt (Key key, byte[] byteData) 
	throws InvalidKeyException,IllegalBlockSizeException,BadPaddingException {
		Cipher cipher = getCipher();
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] raw = cipher.doFinal(byteData);
		String base64 = Base64Util.getEncData(raw);
		return base64;
	}

	/**
	 * Base64로 인코딩된 데이터를 복호화 한다. (암호화 알고리즘 CRYPTO_ALG)
	 * @param key --> 사용할 키
	 * @param byteData --> Base64로 인코딩된 암호문
	 * @return --> 복호화된 byte[]
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws IllegalStateException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public byte[] decrypt (Key key, byte[] byteData) 
	throws InvalidKeyException, UnsupportedEncodingException, IOException,
			IllegalStateException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = getCipher();
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] raw = Base64Util.getDecData(byteData, "UTF-8");
		byte[] stringBytes = cipher.doFinal(raw);
		return stringBytes;
	}

	public String getAlgorithm() {
		String alg = getCipher().getAlgorithm();
		return alg.split("/")[0];
	}

}
