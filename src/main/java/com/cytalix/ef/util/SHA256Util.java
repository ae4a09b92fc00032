package com.cytalix.ef.util;

import com.cytalix.commons.util.Base64Util;
import com.cytalix.commons.util.HexUtil;
import com.cytalix.commons.util.hash.HashUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Salted SHA-256 password hashes. Hash and salt are stored as Base64 text
 * (32 byte digest -> 44 chars, 8 byte salt -> 12 chars).
 */
public class SHA256Util {

	private static final int SALT_SIZE = 8;

	/**
	 * 비밀번호를 임의의 salt 와 함께 해시한다.
	 * @param passwd
	 * @return 0.hash password 1.salt
	 */
	public static String[] getEncryptionBySHA256(String passwd) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		byte[] salt = new byte[SALT_SIZE];
		random.nextBytes(salt);

		byte[] hash = getHash(passwd, salt);
		return new String[] { Base64Util.getEncData(hash), Base64Util.getEncData(salt) };
	}

	/**
	 * 입력한 비밀번호가 저장된 해시값과 같은지 확인한다.
	 * @param passwd 입력한 비밀번호
	 * @param hash 저장된 해시 (Base64)
	 * @param salt 저장된 salt (Base64)
	 */
	public static boolean authenticate(String passwd, String hash, String salt) throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
		if (hash == null || salt == null) {
			return false;
		}
		byte[] stored = Base64Util.getDecData(hash);
		byte[] input = getHash(passwd, Base64Util.getDecData(salt));
		return MessageDigest.isEqual(stored, input);
	}

	/**
	 * GRP IO 서버에 전달하는 비밀번호(passwd_ex): salt 없는 SHA-256 의 소문자 hex.
	 */
	public static String createGrpIOPasswd(String passwd) {
		try {
			return HexUtil.getHex(HashUtil.getHash(HashUtil.HS_SHA256, passwd)).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			// every JRE has SHA-256
			throw new IllegalStateException(e);
		}
	}

	private static byte[] getHash(String passwd, byte[] salt) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(salt);
		return md.digest(passwd.getBytes("UTF-8"));
	}
}
