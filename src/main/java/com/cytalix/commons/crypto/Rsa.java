package com.cytalix.commons.crypto;

import com.cytalix.commons.util.Base64Util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * RSA cipher over the BC provider; the ciphertext travels as Base64 text.
 * With a 1024 bit key the output is 176 characters (see RsaFileUtil).
 */
public class Rsa {

	private static final String CRYPTO_ALG = "RSA/ECB/PKCS1Padding";

	static
	{
		Provider provider = Security.getProvider("BC");
		if ( provider == null)
		{
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public Rsa() {
	}

	/**
	 * 데이터를 RSA로 암호화한다.
	 * @param key --> 공개키
	 * @param byteData --> 대상 byte[]
	 * @return --> Base64로 인코딩된 암호문
	 */
	public String encrypt(Key key, byte[] byteData)
	throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(CRYPTO_ALG, "BC");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] raw = cipher.doFinal(byteData);
		return Base64Util.getEncData(raw);
	}

	/**
	 * Base64로 인코딩된 RSA 암호문을 복호화한다.
	 * @param key --> 개인키
	 * @param data --> Base64로 인코딩된 암호문
	 * @return --> 복호화된 byte[]
	 */
	public byte[] decrypt(Key key, String data)
	throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IOException {
		Cipher cipher = Cipher.getInstance(CRYPTO_ALG, "BC");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] raw = Base64Util.getDecData(data);
		return cipher.doFinal(raw);
	}
}
